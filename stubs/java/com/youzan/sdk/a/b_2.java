// Stand-in for the shop browser SDK (outside code no registry serves): file chooser listener type.
package com.youzan.sdk.a;

import android.content.Intent;
import android.view.View;

public interface b_2 {
    void a(View view, Intent intent, int requestCode);
}
