/*
 * Configures a Captcha dialog and opens validation once its parameters pass a background check.
 * The constructor stops taps outside from dismissing the dialog or its progress dialog and creates
 * a single UserCaptchaTask; the setters forward id, listener, debug flag and timeout to the
 * dialog. start executes that task, whose doInBackground calls checkParams off the UI thread and
 * whose onPostExecute either calls Validate or shows an error toast. Cancelling the task clears
 * the manager's reference to it, which getUserCaptchaTask then reports as null.
 */
package com.netease.cbg.network.check;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaListener;

public class CaptchaImgManager {
    private Captcha captcha;

    /**
     * Created once per manager; an AsyncTask can execute only once, so start works only once per
     * instance.
     */
    private UserCaptchaTask userCaptchaTask;

    private Context context;

    public static Thunder thunder;

    public CaptchaImgManager(Context context) {
        this.context = context;
        captcha = new Captcha(this.context);
        captcha.setCanceledOnTouchOutside(false);
        captcha.setProgressDialogCanceledOnTouchOutside(false);
        userCaptchaTask = new UserCaptchaTask();
    }

    public void setCaptchaId(String captchaId) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{captchaId}, paramTypes, this, thunder, false, 1881)) {
                ThunderUtil.dropVoid(new Object[]{captchaId}, paramTypes, this, thunder, false, 1881);
                return;
            }
        }
        this.captcha.setCaptchaId(captchaId);
    }

    public void setCaptchaListener(CaptchaListener captcahListener) {
        if (thunder != null) {
            Class[] paramTypes = {CaptchaListener.class};
            if (ThunderUtil.canDrop(new Object[]{captcahListener}, paramTypes, this, thunder, false, 1882)) {
                ThunderUtil.dropVoid(new Object[]{captcahListener}, paramTypes, this, thunder, false, 1882);
                return;
            }
        }
        // The listener receives the dialog's ready, validate, error, cancel and close events.
        this.captcha.setCaListener(captcahListener);
    }

    public void setDebug(boolean debug) {
        if (thunder != null) {
            Class[] paramTypes = {Boolean.TYPE};
            if (ThunderUtil.canDrop(new Object[]{new Boolean(debug)}, paramTypes, this, thunder, false, 1883)) {
                ThunderUtil.dropVoid(new Object[]{new Boolean(debug)}, paramTypes, this, thunder, false, 1883);
                return;
            }
        }
        captcha.setDebug(debug);
    }

    public void setTimeout(int timeout) {
        if (thunder != null) {
            Class[] paramTypes = {Integer.TYPE};
            if (ThunderUtil.canDrop(new Object[]{new Integer(timeout)}, paramTypes, this, thunder, false, 1884)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(timeout)}, paramTypes, this, thunder, false, 1884);
                return;
            }
        }
        captcha.setTimeout(timeout);
    }

    public void start() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1885)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1885);
            return;
        }
        // execute starts the background parameter check; captcha.start follows at once without
        // waiting, and Validate is reached only later from onPostExecute when the check passes.
        userCaptchaTask.execute();
        captcha.start();
    }

    /**
     * Returns null after the task has been cancelled, because onCancelled clears the field.
     */
    public UserCaptchaTask getUserCaptchaTask() {
        return userCaptchaTask;
    }

    public class UserCaptchaTask extends AsyncTask<Void, Void, Boolean> {
        public static Thunder thunder;

        UserCaptchaTask() {}

        @Override
        protected Boolean doInBackground(Void... params) {
            if (thunder != null) {
                Class[] paramTypes = {Void[].class};
                if (ThunderUtil.canDrop(new Object[]{params}, paramTypes, this, thunder, false, 1878)) {
                    return (Boolean) ThunderUtil.drop(new Object[]{params}, paramTypes, this, thunder, false, 1878);
                }
            }
            // Runs on a background thread; the Boolean it returns is handed to onPostExecute.
            return captcha.checkParams();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (thunder != null) {
                Class[] paramTypes = {Boolean.class};
                if (ThunderUtil.canDrop(new Object[]{result}, paramTypes, this, thunder, false, 1879)) {
                    ThunderUtil.dropVoid(new Object[]{result}, paramTypes, this, thunder, false, 1879);
                    return;
                }
            }
            // checkParams检测参数合法性，参数合法就弹出验证码
            if (result) {
                captcha.Validate();
            } else {
                // Parameters failed checkParams: the toast says the captcha SDK settings are
                // wrong, and no dialog is opened.
                ToastUtils.show(context, "验证码SDK参数设置错误,请检查配置");
            }
        }

        @Override
        protected void onCancelled() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1880)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1880);
                return;
            }
            // Clears the outer field; since onCancelled runs instead of onPostExecute, neither
            // Validate nor the error toast happens.
            userCaptchaTask = null;
        }
    }
}
