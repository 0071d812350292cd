// Stand-in for the QR scanner library's scan settings. The typed-code scanner has no bottom bar,
// sound or vibration, so the settings are accepted and have no effect.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {

    public void setShowbottomLayout(boolean showbottomLayout) {
    }

    public void setPlayBeep(boolean playBeep) {
    }

    public void setShake(boolean shake) {
    }
}
