package game.gbox;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

// Takes the result of a request to show the soft keyboard, and ignores it.
class ShowKeyboardReceiver extends ResultReceiver {
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
  }

  protected ShowKeyboardReceiver()
  {
    // A null Handler delivers any result on the sending thread, and nothing is done with it.
    super((Handler) null);
  }
  
}
