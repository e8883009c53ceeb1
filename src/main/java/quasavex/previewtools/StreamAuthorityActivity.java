/*
 * Shows an authorize or deny prompt and reports its state to StreamingService through
 * IStreamService.updateAuthorizeState. It binds to the service in onCreate and unbinds in
 * onDestroy. Lifecycle callbacks report CREATED, FOREGROUND, BACKGROUND and DESTROYED, and the
 * buttons report AUTH or DENY and then finish. Reports are dropped while the binder is not
 * connected and after a button click, so the chosen decision stays the last state the service
 * receives.
 */
package quasavex.previewtools;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.osui.common.OSUIButton;

import quasavex.previewtools.util.PicoLogUtils;

public class StreamAuthorityActivity extends AppCompatActivity {
  public static final int AUTHORIZE_CREATED = 0;
  public static final int AUTHORIZE_FOREGROUND = 1;
  public static final int AUTHORIZE_BACKGROUND = 2;
  public static final int AUTHORIZE_DENY = 3;
  public static final int AUTHORIZE_AUTH = 4;
  public static final int AUTHORIZE_DESTROYED = 5;
  private OSUIButton auth;
  private OSUIButton deny;
  /**
   * Set after the AUTH or DENY report, so the onPause and onDestroy that follow finish() send
   * nothing.
   */
  private boolean clicked;

  private static final String MAIN_ACTIVITY_NAME = "com.quasavex.streamingapplication.ui.MainActivity";

  private IStreamService streamService;

  private int currentState;

  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      PicoLogUtils.i("onServiceConnected");
      streamService = IStreamService.Stub.asInterface(service);
      // Sends CREATED on connect even if onResume already ran, since any report made before
      // binding was dropped.
      currentState = AUTHORIZE_CREATED;
      updateAuthorizeState(currentState);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      PicoLogUtils.d("onServiceDisconnected");
      streamService = null;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PicoLogUtils.i("onCreate");
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.activity_stream_authority);
    auth = findViewById(R.id.btn_authed);
    deny = findViewById(R.id.btn_deny);
    auth.setOnClickListener((v -> {
      authorizeStream();
    }));
    deny.setOnClickListener((v -> {
      denyStream();
    }));
    bindStreamingService();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    PicoLogUtils.i("onNewIntent");
  }

  @Override
  protected void onResume() {
    super.onResume();
    PicoLogUtils.i("onResume");
    currentState = AUTHORIZE_FOREGROUND;
    updateAuthorizeState(currentState);
  }

  @Override
  protected void onPause() {
    super.onPause();
    PicoLogUtils.i("onPause");
    currentState = AUTHORIZE_BACKGROUND;
    updateAuthorizeState(currentState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    PicoLogUtils.i("onDestroy");
    // Reported before unbinding, because unBindStreamingService clears streamService and any later
    // report would be skipped.
    currentState = AUTHORIZE_DESTROYED;
    updateAuthorizeState(currentState);
    unBindStreamingService();
  }


  private void denyStream() {
    currentState = AUTHORIZE_DENY;
    updateAuthorizeState(currentState);
    clicked = true;
    finish();
  }

  private void authorizeStream() {
    currentState = AUTHORIZE_AUTH;
    // updateAuthorizeState runs before clicked is set; otherwise the decision itself would be
    // suppressed.
    updateAuthorizeState(currentState);
    clicked = true;
    finish();
  }

  private void bindStreamingService() {
    Intent intent = new Intent(getApplicationContext(), StreamingService.class);
    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
  }

  private void unBindStreamingService() {
    unbindService(serviceConnection);
    serviceConnection = null;
    streamService = null;
  }

  private void updateAuthorizeState(int state) {
    if (streamService != null&&!clicked) {
      try {
        streamService.updateAuthorizeState(state);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }


}
