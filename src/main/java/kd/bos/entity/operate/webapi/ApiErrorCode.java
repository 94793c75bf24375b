package kd.bos.entity.operate.webapi;

import kd.sdk.annotation.SdkPublic;

/**
 * api errorcode
 */
@SdkPublic
public interface ApiErrorCode {
    /**
     * param错误
     */
    String PARAM_VALIDATE = "api_param_validate";
}
