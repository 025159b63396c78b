// Stand-in for the cocos2d-x handler: a Handler on the activity's looper that carries the edit-box request; without a native engine there is no edit box to answer.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;

public class Cocos2dxHandler extends Handler {

    public Cocos2dxHandler(Activity activity) {
        // There is no handleMessage here, so posted messages are dropped; cocos2d-x's handler
        // shows the dialog or edit box they carry.
        super(activity.getMainLooper());
    }

    public static class EditBoxMessage {
        public String title;
        public String content;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;

        public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
            this.title = title;
            this.content = content;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }
    }
}
