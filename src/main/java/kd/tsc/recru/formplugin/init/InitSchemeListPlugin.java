/*
 * Guards list operations on initial schemes (`recru_initscheme`). Before an operation runs,
 * preview and enable are limited to one selected row, and enabling a scheme that is already
 * enabled is refused. For delete, the code checks whether any selected scheme has task-completion
 * mark records; if so, it cancels the standard delete, shows a confirmation dialog and parks the
 * selected ids in the page cache under "deleteSchemeList". `confirmCallBack` then reads those ids
 * back and runs the delete itself. After a successful preview, the preview guide form opens in a
 * new main tab for the first selected row.
 */
package kd.tsc.recru.formplugin.init;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tsc.recru.business.infra.util.InitConfigUtils;

import org.apache.commons.lang.StringUtils;

public class InitSchemeListPlugin extends AbstractListPlugin {
  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    // Only operation-driven sources carry an operate key; any other source passes through
    // unchanged.
    if (args.getSource() instanceof AbstractOperate) {
      AbstractOperate operate = (AbstractOperate) args.getSource();
      String opKey = operate.getOperateKey();
      ListSelectedRowCollection listSelectedRows = getSelectedRows();
      if (StringUtils.equals("preview", opKey)) {
        // `afterDoOperation` reads only row 0 of the selection, so preview is cancelled whenever
        // more than one row is chosen.
        if (listSelectedRows.size() > 1) {
          this.getView().showTipNotification(ResManager.loadKDString("只能选择一条数据执行该操作。", "InitSchemeListPlugin_0", "tsc-recru-formplugin", new Object[0]));
          args.setCancel(true);
        }
      } else if ("enable".equals(opKey)) {
        if (listSelectedRows.size() > 1) {
          this.getView().showTipNotification(ResManager.loadKDString("只能选择一条数据执行该操作。", "InitSchemeListPlugin_0", "tsc-recru-formplugin", new Object[0]));
          args.setCancel(true);
          // The return keeps multi-row selections from reaching the single-id lookup below.
          return;
        }

        // Assumes at least one row is selected; only index 0 is validated and enabled.
        Object[] primaryKeyValues = listSelectedRows.getPrimaryKeyValues();
        if (!this.enableValidate(primaryKeyValues[0])) {
          args.setCancel(true);
        }
      } else if (StringUtils.equals("delete", opKey)) {
        // A false result means a confirmation dialog was shown; the delete is then carried out by
        // `confirmCallBack`, so the standard operation is cancelled here.
        if (!this.deleteConfirm(listSelectedRows)) {
          args.setCancel(true);
        }
      }

    }
  }

  /**
   * Loads the selected schemes and collects the names of those for which `InitConfigUtils` reports
   * a mark record. Returns true when none has one, letting the standard delete proceed unchanged.
   */
  private boolean deleteConfirm(ListSelectedRowCollection listSelectedRows) {
    QFilter qFilter = new QFilter("id", "in", listSelectedRows.getPrimaryKeyValues());
    DynamicObject[] selectScheme = BusinessDataServiceHelper.load("recru_initscheme", "id,bizapp,number,name,enable", qFilter.toArray());
    StringBuilder schemeNames = new StringBuilder();
    // Every loaded scheme id is kept, not only the marked ones, so a confirmed delete covers the
    // whole loaded selection.
    List<Object> idList = new ArrayList<>(10);
    for (DynamicObject oneScheme : selectScheme) {
      boolean existSchemeRecord = InitConfigUtils.existSchemeMarkRecord(oneScheme.getPkValue());
      if (existSchemeRecord) {
        // Names are joined with a trailing comma; for example, marked schemes A and B give "A,B,".
        schemeNames.append(oneScheme.getLocaleString("name").getLocaleValue()).append(',');
      }

      idList.add(oneScheme.getPkValue());
    }

    if (schemeNames.length() > 0) {
      // Drops only the final comma, turning "A,B," into "A,B" for the message.
      schemeNames.deleteCharAt(schemeNames.lastIndexOf(","));
      String showTip = String.format(ResManager.loadKDString("方案[%s]已存在任务标记完成的记录，是否确认删除？", "InitSchemeListPlugin_1", "tsc-recru-formplugin", new Object[0]), schemeNames);
      this.getView().showConfirm(showTip, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("deleteConfirm", this));
      // The ids are stored as a JSON array string so they are still available when the dialog
      // answer arrives; the callback id "deleteConfirm" routes that answer to `confirmCallBack`.
      this.getView().getPageCache().put("deleteSchemeList", JSON.toJSONString(idList));
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);
    String opKey = args.getOperateKey();
    // The preview form opens only for the preview key with a successful result;
    // `beforeDoOperation` has already limited the selection to one row.
    if (StringUtils.equals(opKey, "preview") && args.getOperationResult().isSuccess()) {
      ListSelectedRowCollection selectedRows = getSelectedRows();
      FormShowParameter showParameter = new FormShowParameter();
      showParameter.setFormId("recru_initguide_preview");
      showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      // The scheme id and a "preview" marker travel as custom parameters for the opened form to
      // read.
      showParameter.setCustomParam("initSchemeId", selectedRows.get(0).getPrimaryKeyValue());
      showParameter.setCustomParam("preview", "preview");
      this.getView().showForm(showParameter);
    }

  }

  /**
   * Returns false and shows a tip when the scheme's enable flag is already true, which makes the
   * caller cancel the enable operation.
   */
  private boolean enableValidate(Object selectedRowId) {
    DynamicObject selectScheme = InitConfigUtils.getInitialScheme(selectedRowId);
    boolean enable = selectScheme.getBoolean("enable");
    if (enable) {
      this.getView().showTipNotification(ResManager.loadKDString("数据已为可用状态。", "InitSchemeListPlugin_4", "tsc-recru-formplugin", new Object[0]));
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void confirmCallBack(MessageBoxClosedEvent event) {
    super.confirmCallBack(event);
    String callBackId = event.getCallBackId();
    // Dispatches on the callback id that was given when the dialog was shown.
    if (StringUtils.equals("enableConfirm", callBackId)) {
      this.schemeEnableConfirm(event);
    } else if (StringUtils.equals("deleteConfirm", callBackId) && event.getResult() == MessageBoxResult.Yes) {
      String deleteSchemeIdsJson = this.getView().getPageCache().get("deleteSchemeList");
      // Restores the id list written by `deleteConfirm`; the anonymous `TypeReference` keeps the
      // generic `List<Object>` type for fastjson.
      List<Object> deleteSchemeIdList = JSON.parseObject(deleteSchemeIdsJson, new TypeReference<List<Object>>() {
      }, new Feature[0]);
      OperateOption option = OperateOption.create();
      // The option variable names `recru_progressunit` under "ignorerefentityids" and is passed
      // along with the delete operation.
      option.setVariableValue("ignorerefentityids", "recru_progressunit");
      OperationResult result = OperationServiceHelper.executeOperate("delete", "recru_initscheme", deleteSchemeIdList.toArray(new Object[0]), option);
      if (result.isSuccess()) {
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "InitSchemeListPlugin_2", "tsc-recru-formplugin", new Object[0]));
        // Refreshing reloads the list so the deleted rows disappear.
        this.getView().invokeOperation("refresh");
      } else {
        StringBuilder errorMessage = new StringBuilder();
        errorMessage.append(ResManager.loadKDString("删除失败", "InitSchemeListPlugin_3", "tsc-recru-formplugin", new Object[0])).append(',');
        // Each error or validation info is appended straight after "failed," with no separator
        // between entries.
        result.getAllErrorOrValidateInfo().forEach((e) -> {
          errorMessage.append(e);
        });
        this.getView().showErrorNotification(errorMessage.toString());
      }
    }
  }

  /**
   * Runs the enable operation only on a Yes answer; the cached id is removed afterwards whatever
   * the answer was.
   */
  private void schemeEnableConfirm(MessageBoxClosedEvent event) {
    if (event.getResult() == MessageBoxResult.Yes) {
      String enableSchemeId = this.getView().getPageCache().get("enableSchemeId");
      // The cached value must be a decimal long string; `Long.valueOf` throws
      // `NumberFormatException` on a missing entry.
      OperationResult enableResult = OperationServiceHelper.executeOperate("enable", "recru_initscheme", new Object[]{Long.valueOf(enableSchemeId)}, OperateOption.create());
      if (enableResult.isSuccess()) {
        this.getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "InitSchemeListPlugin_5", "tsc-recru-formplugin", new Object[0]));
      } else {
        String message = enableResult.getMessage();
        // When the result message is blank or the literal text "null", the first error or
        // validation info supplies the text, so on failure that list must hold at least one entry.
        if (StringUtils.isBlank(message) || "null".equals(message)) {
          message = enableResult.getAllErrorOrValidateInfo().get(0).getMessage();
        }

        String errorMessage = String.format(ResManager.loadKDString("启用失败，%s", "InitSchemeListPlugin_6", "tsc-recru-formplugin", new Object[0]), message);
        this.getView().showErrorNotification(errorMessage);
      }
    }

    // Removing the key in both branches keeps an old id from being enabled by a later
    // confirmation.
    this.getView().getPageCache().remove("enableSchemeId");
  }
}
