/*
 * Prepares the motion liveness SDK. It copies the model and the liveness license from assets to
 * external file paths, chooses which license to use, and returns the result code of the init call.
 */
package com.netease.epay.sdk.face.support;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.sensetime.library.finance.liveness.LivenessCode;
import com.sensetime.library.finance.liveness.MotionLivenessApi;

import java.io.File;

public class LivenessHelper {

    /**
     * 拷贝模型和证书到外部存储并初始化活体检测
     */
    public static LivenessCode initLivenessApi(Context context) {
        String fptPath = FileUtil.getExternalFilePath(context, "M_Finance_Composite_General_Liveness_1.0.model");
        String licPath = FileUtil.getExternalFilePath(context, "SenseID_Liveness.lic");
        FileUtil.copyAssetsToFile(context, "M_Finance_Composite_General_Liveness_1.0.model", fptPath);
        FileUtil.copyAssetsToFile(context, "SenseID_Liveness.lic", licPath);
        String ocrPath = FileUtil.getExternalFilePath(context, "SenseID_OCR.lic");
        File file = TextUtils.isEmpty(ocrPath) ? null : new File(ocrPath);
        // The OCR license file decides which license init uses. With no digest, the liveness
        // license is copied to the OCR path but the liveness path is still used. A digest matching
        // the value stored under "epaysdk_st_lic_file_mdwu" switches to the OCR file, and any
        // other digest keeps the liveness license.
        String fileMd5 = FileUtil.getMd5(file);
        //说明SenseID_OCR.lic不存在，copy一份SenseID_Liveness.lic
        if (TextUtils.isEmpty(fileMd5)) {
            FileUtil.copyAssetsToFile(context, "SenseID_Liveness.lic", ocrPath);
        } else if (fileMd5.equals(SharedPreferencesUtil.readString(context, "epaysdk_st_lic_file_mdwu", ""))) {
            //说明SenseID_OCR.lic存在而且md5匹配，使用它
            licPath = file.getPath();
        }
        // init takes the chosen license path first and the model path second.
        return MotionLivenessApi.init(context, licPath, fptPath);
    }
}
