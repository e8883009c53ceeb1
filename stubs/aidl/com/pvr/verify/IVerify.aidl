// Stand-in for the headset vendor's app verification service (another app): the SDK only binds it
// and keeps the interface; it calls no method on it.
package com.pvr.verify;

interface IVerify {
}
