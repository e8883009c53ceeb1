/*
 * Declares an empty public class with no fields or methods.
 */
package quasavex.previewtools;

public class DataBindingTriggerClass {
}
