/*
 * Exercises the scheme editor, the data-judgement basis dialog and the scheme list through the
 * Driver host. openScheme builds scheme S1 with a marked must item, a plain item and a disabled
 * item, keeps it in the scheme field and opens its edit form. The tests then drive sub-forms, row
 * operations, confirmations and saves, and check model values, client-log forms, notifications and
 * stored mark records. openBasis opens the basis dialog as a child of a page-parameter form. The
 * list test covers single-row rules, preview without completion state, and deletion of schemes
 * that have mark records, including one removed before its confirmation is answered.
 */
package kd.tsc.recru.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.host.Driver;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

import org.junit.jupiter.api.Test;

/**
 * 初始化方案编辑、数据判断依据、方案列表
 */
class InitSchemeTest extends InitTestBase {

    /**
     * Set by openScheme so that later steps can look up item ids and mark items of the open
     * scheme.
     */
    DynamicObject scheme;

    /**
     * Row 0, 职位, is marked before the form opens, which is what triggers the confirmations in
     * markedItemsAskBeforeDeleteOrDisable.
     */
    FormView openScheme() {
        scheme = scheme("S1", "A", group("基础", true, item("职位", position, true, true, "pageparam", "{\"opentype\":\"modal\"}"),
                item("人才", talent, false, true), item("停用", position, false, false)));
        mark(scheme, itemId(scheme, 0, 0));
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("recru_initscheme");
        p.setPkId(scheme.getPkValue());
        return Driver.open(p);
    }

    @Test
    void editingFillsItemRowFromSubForms() {
        FormView view = openScheme();
        Driver.click(view, "pageparam");
        // The sub-form receives the item's model type, form number and current page parameters,
        // and it pre-fills opentype from them.
        FormView child = view.getLastChild();
        assertEquals("{modeltype=BaseFormModel, formnumber=recru_position, entrypageparams={\"opentype\":\"modal\"}}",
                child.getFormShowParameter().getCustomParams().toString());
        assertEquals("modal", child.getModel().getValue("opentype"));
        Driver.set(child, "parametertype", "list");
        Driver.set(child, "appnumber", "hrapp");
        // OK merges the new fields into the existing JSON, so opentype stays alongside
        // parametertype and appnumber.
        Driver.click(child, "btnok");
        assertTrue(child.isClosed());
        assertEquals(JSON.parseObject("{\"opentype\":\"modal\",\"parametertype\":\"list\",\"appnumber\":\"hrapp\"}"),
                JSON.parseObject((String) view.getModel().getValue("pageparam", 0, 0)));

        Driver.rowClick(view, "recru_initentry_items", 1);
        Driver.click(view, "datajudgebasis");
        child = view.getLastChild();
        // A 25-character prefix plus 250 x characters gives a 275-character address, longer than
        // the 254 characters kept below.
        String address = "msvc://tsc.recru.s.exists" + new String(new char[250]).replace('\0', 'x');
        Driver.set(child, "customizeconfig", true);
        Driver.set(child, "interfaceconfig", address);
        Driver.click(child, "btnok");
        // The tag keeps the full JSON, with isqueryinititemhasdata defaulting to true. The
        // description is cut to 254 characters, and datajudgebasis holds the tag's first 254.
        String tag = (String) view.getModel().getValue("datajudgebasisdesc_tag", 1, 0);
        assertEquals(address, JSON.parseObject(tag).getString("interfaceconfig"));
        assertTrue(JSON.parseObject(tag).getBoolean("isqueryinititemhasdata"));
        assertEquals(254, ((String) view.getModel().getValue("datajudgebasisdesc", 1, 0)).length());
        assertEquals(tag.substring(0, 254), view.getModel().getValue("datajudgebasis", 1, 0));

        // Changing row 1's form clears both its page parameters and its basis tag.
        Driver.set(view, "inititem", position.getPkValue(), 1);
        assertNull(view.getModel().getValue("pageparam", 1, 0));
        assertNull(view.getModel().getValue("datajudgebasisdesc_tag", 1, 0));

        // 启用：已启用的行被拒绝，否则设置选中行
        Driver.rowClick(view, "recru_initentry_items", 1, 2);
        // Selected row 2 (1-based) is 人才, which is already enabled, so the whole operation is
        // rejected with a confirmation and returns null.
        assertNull(Driver.op(view, "itemenable"));
        assertEquals("第[2]行已经为启用状态，请重新选择", view.getClientLog().confirms.get(0));
        Driver.rowClick(view, "recru_initentry_items", 2);
        assertTrue(Driver.op(view, "itemenable").isSuccess());
        assertEquals(true, view.getModel().getValue("itemenabled", 2, 0));

        assertTrue(Driver.op(view, "preview").isSuccess());
        // The index is 2 because the page-parameter and basis sub-forms were opened first.
        FormShowParameter preview = view.getClientLog().forms.get(2);
        assertEquals("recru_initguide_preview", preview.getFormId());
        assertEquals(scheme.getPkValue(), preview.getCustomParam("initSchemeId"));
        // A successful save switches the editor to view status.
        assertTrue(Driver.op(view, "save").isSuccess());
        assertEquals(OperationStatus.VIEW, view.getStatus());
        // 向导里该任务项按页面参数以弹窗打开应用 hrapp 的列表
        FormView guide = Driver.open("recru_initguide");
        // Only S1 is seeded, so the guide opens on it, and row 0 is 职位 with the page parameters
        // saved above.
        Driver.entryHyperlink(guide, "inititemsentry", "inititemname", 0);
        ListShowParameter opened = (ListShowParameter) guide.getClientLog().forms.get(0);
        assertEquals("recru_position", opened.getBillFormId());
        assertEquals(ShowType.Modal, opened.getOpenStyle().getShowType());
        assertEquals("hrapp", opened.getAppId());

        // 黑名单为空：属于某个应用的标准表单也可选
        DynamicObject appForm = Driver.seed("bos_formmeta", "number", "recru_channel", "name", "渠道", "modeltype", "BaseFormModel",
                "masterid", " ", "bizappid", String.valueOf(app.getPkValue()));
        // The first filter allows the position, talent and app-owned channel forms; the second
        // excludes an empty id list, so nothing is blacklisted.
        ListShowParameter f7 = Driver.f7(view, "inititem");
        assertEquals("bos_devp_formtreelistf7", f7.getFormId());
        assertEquals("[(id in [" + position.getPkValue() + ", " + talent.getPkValue() + ", " + appForm.getPkValue() + "]), (id not in [])]",
                f7.getListFilterParameter().getQFilters().toString());

        // 未保存的方案不能预览；任务项全部禁用（此处没有任务项）不能保存
        FormView fresh = Driver.open("recru_initscheme");
        // A new scheme has no pk and no items, so preview asks to save it first and save refuses
        // because no item is enabled.
        Driver.set(fresh, "number", "S9");
        assertNull(Driver.op(fresh, "preview"));
        assertNull(Driver.op(fresh, "save"));
        assertEquals("[tip: 请先保存方案, tip: 保存失败，所有任务均已被禁用，请至少开启一个任务项。]", notes(fresh).toString());
    }

    @Test
    void markedItemsAskBeforeDeleteOrDisable() {
        FormView view = openScheme();
        // Deleting a group that holds a marked item asks first and returns null, and answering No
        // keeps the group.
        assertNull(Driver.op(view, "deletegroup"));
        assertTrue(view.getClientLog().confirms.get(0).startsWith("“基础”步骤下已有任务标记完成"));
        Driver.answer(view, MessageBoxResult.No);
        assertEquals(1, view.getModel().getEntryEntity("itemgroup").size());

        Driver.rowClick(view, "recru_initentry_items", 0);
        // Disabling the marked 职位 also asks first, and answering Yes turns it off in the model.
        assertNull(Driver.op(view, "itemdisenable"));
        Driver.answer(view, MessageBoxResult.Yes);
        assertEquals(false, view.getModel().getValue("itemenabled", 0, 0));
        // 保存时清空禁用项的完成记录，仍启用的人才保留
        mark(scheme, itemId(scheme, 0, 1));
        // Saving drops the mark records of disabled items, so only 人才's id remains.
        assertTrue(Driver.op(view, "save").isSuccess());
        assertEquals(Arrays.asList(itemId(scheme, 0, 1)), Arrays.asList(Store.list("recru_schememark_record").stream()
                .map(r -> r.getLong("initialschemeentryid_id")).toArray()));
        // 未标记的行直接删除
        Driver.rowClick(view, "recru_initentry_items", 2);
        // Row 2, the unmarked 停用, is deleted without a prompt, which leaves two rows.
        assertTrue(Driver.op(view, "deleteconfig").isSuccess());
        assertEquals(2, view.getModel().getEntryEntity("recru_initentry_items").size());
        Driver.rowClick(view, "recru_initentry_items", 0, 1);
        // The selected rows include 人才, which is still marked, so deletion asks. This is the third
        // confirmation, after the group prompt and the disable prompt.
        assertNull(Driver.op(view, "deleteconfig"));
        assertTrue(view.getClientLog().confirms.get(2).contains("继续删除"));
        Driver.answer(view, MessageBoxResult.Yes);
        assertEquals(0, view.getModel().getEntryEntity("recru_initentry_items").size());
        // With no items left, the group is deleted without asking.
        assertTrue(Driver.op(view, "deletegroup").isSuccess());
    }

    /**
     * Passes an item form number and a condition JSON as custom params and opens the dialog under
     * a recru_pageparam view as its parent.
     */
    FormView openBasis(String initItemNumber, String conditionJson) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("recru_data_judgebasis");
        p.setCustomParam("initItemNumber", initItemNumber);
        p.setCustomParam("conditionJson", conditionJson);
        return Driver.open(p, Driver.open("recru_pageparam"));
    }

    @Test
    void judgementBasisDialog() {
        // Opened on its own, the dialog is closed immediately.
        assertTrue(Driver.open("recru_data_judgebasis").isClosed());
        Driver.seed("bos_entityobject", "id", "recru_position", "number", "recru_position", "name", "职位");
        FilterCondition condition = new FilterCondition();
        condition.setFilterRow(Arrays.asList(new SimpleFilterRow("number", "=", Arrays.asList((Object) "P1"))));
        JSONObject json = new JSONObject();
        json.put("queryentity", "recru_position");
        json.put("filtercondition", kd.bos.dataentity.serialization.SerializationUtils.toJsonString(condition));
        // queryentity in the condition takes precedence over the item number, so the grid works on
        // recru_position with its single P1 row.
        FormView dialog = openBasis("recru_talent", json.toJSONString());
        FilterGrid grid = dialog.getControl("filtergridap");
        assertEquals("recru_position", grid.getEntityNumber());
        assertEquals(1, grid.getFilterGridState().getFilterCondition().getFilterRow().size());
        assertEquals(true, dialog.getModel().getValue("isqueryinititemhasdata"));
        Driver.click(dialog, "btnok");
        // OK returns queryentity and the filter condition unchanged and closes the dialog.
        JSONObject back = (JSONObject) dialog.getReturnData();
        assertEquals("recru_position", back.getString("queryentity"));
        assertEquals(json.getString("filtercondition"), back.getString("filtercondition"));
        assertTrue(dialog.isClosed());

        // With an empty condition, the grid falls back to the item number, recru_talent.
        dialog = openBasis("recru_talent", "");
        assertEquals("recru_talent", ((FilterGrid) dialog.getControl("filtergridap")).getEntityNumber());
        Driver.set(dialog, "customizeconfig", true);
        Driver.set(dialog, "interfaceconfig", "msvc://a.b.c");
        // This address fails the interface check, so the dialog stays open and shows a tip.
        Driver.click(dialog, "btnok");
        assertFalse(dialog.isClosed());
        assertTrue(notes(dialog).get(0).startsWith("tip: 自定义微服务接口不符合"));
    }

    @Test
    void schemeListPreviewEnableAndDelete() {
        DynamicObject s1 = scheme("S1", "A", group("g", true, item("职位", position, true, true)));
        DynamicObject s2 = Driver.seed("recru_initscheme", "number", "S2", "name", "方案S2", "enable", "0");
        mark(s1, itemId(s1, 0, 0));
        ListView list = Driver.openList("recru_initscheme");
        Driver.select(list, s1.getPkValue(), s2.getPkValue());
        // With two rows selected, preview and enable each give the single-row tip. enable on S1
        // alone reports that it is already enabled, since S1 was seeded with enable 1.
        assertNull(Driver.op(list, "preview"));
        assertNull(Driver.op(list, "enable"));
        Driver.select(list, s1.getPkValue());
        assertNull(Driver.op(list, "enable"));
        assertEquals("[tip: 只能选择一条数据执行该操作。, tip: 只能选择一条数据执行该操作。, tip: 数据已为可用状态。]", notes(list).toString());
        // Preview opens recru_initguide_preview as a child view whose steps carry titles only,
        // with no status.
        assertTrue(Driver.op(list, "preview").isSuccess());
        FormView preview = list.getLastChild();
        assertEquals("recru_initguide_preview", preview.getFormId());
        assertEquals("[{title=g}]", ((kd.bos.form.container.Wizard) preview.getControl("wizardap")).getStepsOptions().toString());
        // 预览不显示完成情况，关闭时不保存风格
        assertEquals("B", preview.getModel().getValue("completestatus", 0));
        assertEquals("0%", text(preview, "alllabel"));
        Driver.close(preview);
        assertTrue(Store.list("recru_initguide_record").isEmpty());

        Driver.select(list, s1.getPkValue(), s2.getPkValue());
        // Only S1 has mark records, so the confirmation names S1 alone. Answering Yes deletes both
        // schemes, the fourth note is success, and the list empties.
        assertNull(Driver.op(list, "delete"));
        assertEquals("方案[方案S1]已存在任务标记完成的记录，是否确认删除？", list.getClientLog().confirms.get(0));
        Driver.answer(list, MessageBoxResult.Yes);
        assertEquals("success: 删除成功", notes(list).get(3));
        assertTrue(Store.list("recru_initscheme").isEmpty());
        assertEquals(0, list.getRows().size());
        // 确认前方案已被删掉：显示失败
        DynamicObject s3 = scheme("S3", "A", group("g", true, item("职位", position, true, true)));
        mark(s3, itemId(s3, 0, 0));
        Driver.select(list, s3.getPkValue());
        // The confirmation is raised while S3 still exists. Deleting it from the store before
        // answering Yes makes the delete fail, and the fifth note reports the error.
        Driver.op(list, "delete");
        Store.delete("recru_initscheme", s3.getPkValue());
        Driver.answer(list, MessageBoxResult.Yes);
        assertTrue(notes(list).get(4).startsWith("error: 删除失败,"));
    }
}
