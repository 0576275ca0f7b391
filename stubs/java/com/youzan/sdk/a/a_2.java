// Stand-in for the shop browser SDK (outside code no registry serves): focus listener type.
package com.youzan.sdk.a;

import android.view.View;

public interface a_2 {
    void a(View view, boolean hasFocus);
}
