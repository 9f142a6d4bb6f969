/*
 * Dialog button handler that finishes the host's activity only when its stored code, in string
 * form, matches "11" under ValueUtil.equalsTrimmed; any other code does nothing.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 错误代码结束监听器
 */
class ErrorCodeFinishListener implements DialogInterface.OnClickListener {
    final SetPwdHandler host;
    final int code;

    ErrorCodeFinishListener(SetPwdHandler host, int code) {
        this.host = host;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (ValueUtil.equalsTrimmed("11", String.valueOf(this.code))) {
            this.host.activity.finish();
        }
    }
}
