package game.gbox;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class CSfklm_GBox$2 extends ResultReceiver {
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
  }

  protected CSfklm_GBox$2()
  {
    super((Handler) null);
  }
  
}
