/* Stand-in for NotchFit's callback (see com.wcl.notchfit.NotchFit). */
package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

public interface OnNotchCallBack {
    void onNotchReady(NotchProperty property);
}
