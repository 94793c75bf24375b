package kd.bos.entity.operate.webapi;

import java.util.List;
import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.sdk.annotation.SdkPublic;

/**
 * webapi服务,提供单据创建、修改、保存服务
 *
 */
@SdkPublic
public interface ApiOperationService {
    /**
     * 创建表单数据
     * <p>不保存数据库
     *
     * @param formId           单据标识
     * @param dataList         表单数据，原始的格式遵照表单数据包定义，数据体key为#{formData.entry}
     * @param operateOption 可选参数
     * @return 操作结果
     */
    ApiResult create(String formId, List<Map<String, Object>> dataList, ApiCreateOption operateOption);

    /**
     * 创建表单数据后执行保存操作
     *
     * @param formId 单据标识
     * @param dataList 表单数据，原始的格式遵照表单数据包定义，数据体key为#{formData.entry}
     * @param operateOption 可选参数
     * @return 操作结果
     */
    ApiResult createAndSave(String formId, List<Map<String, Object>> dataList,  ApiCreateSaveOption operateOption);

    /**
     * 修改表单数据
     * <p>不保存数据库
     *
     * @param formId 单据标识
     * @param dataList 表单数据，原始的格式遵照表单数据包定义，数据体key为#{formData.entry}。<br>注,表单数据中应该包含主键供标识数据行。
     * @param operateOption 可选参数
     * @return 操作结果
     */
    ApiResult modify(String formId, List<Map<String, Object>> dataList, ApiModifyOption operateOption);

    /**
     * 修改表单数据并保存数据库
     *
     * @param formId 单据标识
     * @param dataList 表单数据，原始的格式遵照表单数据包定义，数据体key为#{formData.entry}。<br>注,表单数据中应该包含主键供标识数据行。
     * @param operateOption 可选参数
     * @return 操作结果
     */
    ApiResult modifyAndSave(String formId, List<Map<String, Object>> dataList, ApiModifySaveOption operateOption);
}
