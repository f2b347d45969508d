package game.gbox;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

// Takes the result of a request to hide the soft keyboard, and ignores it.
class HideKeyboardReceiver extends ResultReceiver {
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
  }

  protected HideKeyboardReceiver()
  {
    // A null Handler delivers any result on the sending thread, and nothing is done with it.
    super((Handler) null);
  }
  
}
