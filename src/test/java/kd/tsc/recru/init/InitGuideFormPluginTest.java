/*
 * Drives the initialization guide form through the Driver test host and checks its steps, row
 * marks, progress labels, links and saved style against schemes built with the InitTestBase
 * helpers. wizardScheme gives several tests one shared layout. steps reads the wizard's step
 * options. schemeParam opens the guide on a named scheme instead of the single enabled one. Each
 * test seeds a scheme, opens the view and acts through clicks, row selections and operations. It
 * then asserts on the model, the controls, the client log and stored records. HasDataService is
 * registered as a microservice so that hasDataCheck can exercise the interface-based data check.
 */
package kd.tsc.recru.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.host.Driver;
import kd.bos.host.Services;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.Test;

/**
 * 初始化向导
 */
class InitGuideFormPluginTest extends InitTestBase {

    /** 基础 = 必配职位 + 可选人才（有链接）+ 禁用项；停用组；业务 = 必配职位 */
    DynamicObject wizardScheme(String caliber) {
        // The caliber is passed through as the scheme's default caliber. Only 人才 carries an
        // initconfigurl, and the disabled group and the disabled 停用 item never appear as steps or
        // rows.
        return scheme("S1", caliber,
                group("基础", true, item("职位", position, true, true), item("人才", talent, false, true, "initconfigurl", "http://help/x"),
                        item("停用", position, true, false)),
                group("停用组", false, item("x", position, true, true)),
                group("业务", true, item("职位2", position, true, true)));
    }

    /**
     * The step options come back as maps holding title and status, so the tests compare them by
     * their toString form.
     */
    static List<Map<String, Object>> steps(FormView view) {
        return ((Wizard) view.getControl("wizardap")).getStepsOptions();
    }

    @Test
    void wizardShowsGroupsMarksAndSavesStyle() {
        DynamicObject scheme = wizardScheme("A");
        // A saved record with style card for user 1 makes the guide open in card view, which is
        // why the card entry is visible and the list grid is hidden.
        Driver.seed("recru_initguide_record", "user", 1L, "bizappnumber", "recru", "style", "card");
        FormView view = Driver.open("recru_initguide");
        assertEquals("[{title=基础, status=wait}, {title=业务, status=wait}]", steps(view).toString());
        assertEquals(2, view.getModel().getEntryEntity("inititemsentry").size());
        // Row 0 is 职位, whose form has the seeded P1 record, so its data flag is A. Row 1 is 人才,
        // which has no data, so it gets B and is drawn in #ED812B.
        assertEquals("A", view.getModel().getValue("hasdata", 0));
        assertEquals("B", view.getModel().getValue("hasdata", 1));
        assertEquals("#ED812B", ((EntryGrid) view.getControl("inititemsentry")).getCellStyle(1, "hasdata").getForeColor());
        // Row 0 has no initconfigurl, so its configurl operation is hidden, while 人才 in row 1
        // keeps it.
        assertEquals("[configurl]", ((EntryGrid) view.getControl("inititemsentry")).getHiddenOperateItems("operationcolumn", 0).toString());
        assertTrue(view.isVisible("inititementry_card"));
        assertFalse(view.isVisible("inititemsentry"));

        // 卡片：全选、取消、卡片上的选中按钮取消该卡
        CardEntry card = view.getControl("inititementry_card");
        // allselect selects both cards, and the select label shows how many are selected.
        Driver.click(view, "allselect");
        assertEquals("2", text(view, "select"));
        Driver.click(view, "unselect");
        assertEquals(0, card.getSelectRows().length);
        // Selecting cards 0 and 1 shows the select_card button on card 1, and clicking it
        // deselects only that card.
        Driver.rowClick(view, "inititementry_card", 0, 1);
        assertTrue(card.isChildVisible(1, "select_card"));
        Driver.click(view, "select_card");
        assertEquals("[0]", Arrays.toString(card.getSelectRows()));

        // 无数据的人才不会被标记
        Driver.click(view, "list_white");
        Driver.rowClick(view, "inititemsentry", 0, 1);
        // Both list rows are selected, but only 职位 gets marked, so exactly one mark record is
        // stored and only row 0 records completed user 1.
        Driver.op(view, "markcomplete");
        assertTrue(notes(view).contains("success: 标记成功。"));
        assertEquals(1, Store.list("recru_schememark_record").size());
        assertEquals("A", view.getModel().getValue("completestatus", 0));
        assertEquals(1L, view.getModel().getEntryEntity("inititemsentry").get(0).get("completeduser_id"));
        assertEquals("process", steps(view).get(0).get("status"));
        // schedule covers the current step: 职位 done out of the enabled 职位 and 人才 gives 1/2 = 50%.
        assertEquals("50%", text(view, "schedule"));
        // 总进度也计入停用组的 x
        assertEquals("25%", text(view, "alllabel"));
        // The enabled must items are 职位, x and 职位2, and one is marked, so 1/3 shows as 33%.
        // alllabel's 25% is 1 of the four enabled items 职位, 人才, x and 职位2.
        assertEquals("33%", text(view, "allmustlabel"));

        // Moving to step 1 reloads the rows with that group's items.
        Driver.step(view, "wizardap", 1);
        assertEquals("职位2", view.getModel().getEntryEntity("inititemsentry").get(0).getLocaleString("itemname").getLocaleValue());
        Driver.entryHyperlink(view, "inititemsentry", "inititemname", 0);
        // The opened form takes the item's form number, and its caption is that form's name.
        FormShowParameter opened = view.getClientLog().forms.get(0);
        assertEquals("recru_position", opened.getFormId());
        assertEquals("职位", opened.getCaption());
        // Closing stores the current style: after the switch to list_white, the one stored record
        // now reads list instead of card.
        Driver.close(view);
        assertEquals("[list]", Arrays.toString(Store.list("recru_initguide_record").stream().map(r -> r.get("style")).toArray()));
    }

    @Test
    void linkOfItemWithoutFormOpensNothing() {
        // The disabled item is dropped, which leaves the item with no form as row 0.
        scheme("S1", "A", group("g", true, item("停用", position, true, false), item("无表单", null, true, true)));
        FormView view = Driver.open("recru_initguide");
        Driver.entryHyperlink(view, "inititemsentry", "inititemname", 0);
        assertTrue(view.getClientLog().forms.isEmpty());
    }

    @Test
    void openingNeedsExactlyOneEnabledScheme() {
        // With no scheme at all, opening is cancelled with a message naming the 招聘 app.
        assertTrue(Driver.open("recru_initguide").getCancelMessage().contains("招聘"));
        wizardScheme("A");
        scheme("S2", "A", group("g", true, item("职位", position, true, true)));
        // Two enabled schemes block the plain open, but naming one through schemenumber still
        // works.
        assertTrue(Driver.open("recru_initguide").getCancelMessage().contains("多个可用"));
        assertEquals("[{title=g, status=wait}]", steps(Driver.open(schemeParam("S2"))).toString());
    }

    @Test
    void stepStatusAndPercentFollowCaliber() {
        // 基础：必配 a 已完成、可选 b 未完成；业务：只有可选 c，已完成
        Map<String, Object>[] groups = new Map[] {group("基础", true, item("a", position, true, true), item("b", position, false, true)),
                group("业务", true, item("c", position, false, true))};
        // Under caliber A a step finishes only when all its enabled items are marked. Here a and c
        // are marked, so 基础 stays in process, 业务 finishes, and the bar shows 2 of 3 items = 67.
        DynamicObject a = scheme("A", "A", groups);
        mark(a, itemId(a, 0, 0), itemId(a, 1, 0));
        FormView view = Driver.open(schemeParam("A"));
        assertEquals("[{title=基础, status=process}, {title=业务, status=finish}]", steps(view).toString());
        assertEquals(67, ((ProgressBar) view.getControl("progressbarap")).getPercent());
        // allmustlabel counts must items only, one of one here. schedule is for the current first
        // step, 1 of 2 items.
        assertEquals("100%", text(view, "allmustlabel"));
        assertEquals("50%", text(view, "schedule"));

        // Caliber B counts must items only. Marking a finishes 基础, and 业务 has no must item, so it
        // finishes too. The wizard then sits on the last step and the bar reads 1/1 = 100, while
        // alllabel still counts all three items, 1/3 = 33%.
        DynamicObject b = scheme("B", "B", groups);
        mark(b, itemId(b, 0, 0));
        view = Driver.open(schemeParam("B"));
        assertEquals("[{title=基础, status=finish}, {title=业务, status=finish}]", steps(view).toString());
        assertEquals(1, ((Wizard) view.getControl("wizardap")).getCurrentStep());
        assertEquals(100, ((ProgressBar) view.getControl("progressbarap")).getPercent());
        assertEquals("33%", text(view, "alllabel"));

        // Caliber C hides the progress bar and shows the overall flex; with nothing marked it
        // reads 0%.
        scheme("C", "C", groups);
        view = Driver.open(schemeParam("C"));
        assertFalse(view.isVisible("progressbarap"));
        assertTrue(view.isVisible("allprogressflex"));
        assertEquals("0%", text(view, "alllabel"));
    }

    /**
     * The schemenumber custom parameter picks a scheme by number, which is how a test opens one of
     * several enabled schemes.
     */
    static FormShowParameter schemeParam(String number) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("recru_initguide");
        p.setCustomParam("schemenumber", number);
        return p;
    }

    @Test
    void lastStepMarkingRules() {
        DynamicObject scheme = wizardScheme("A");
        FormView view = Driver.open("recru_initguide");
        Driver.step(view, "wizardap", 1);
        // Row 0 of the last step is 职位2, a must item.
        Driver.rowClick(view, "inititemsentry", 0);
        // 未标记的行取消标记：提示，不改初始化状态
        Driver.op(view, "markuncomplete");
        assertEquals("[tip: 未配置或完成状态一致，请刷新或选择其他。]", notes(view).toString());
        assertTrue(Store.list("recru_initstatus").isEmpty());
        // Marking on the last step is refused while a must item on an earlier step is still
        // unmarked.
        Driver.op(view, "markcomplete");
        assertTrue(notes(view).contains("tip: 请先标记完成其他页签的必配项后，在重试！"));
        assertTrue(Store.list("recru_schememark_record").isEmpty());

        // Once 职位 is marked, marking 职位2 completes every must item, so the init status becomes 20
        // and the wizard shows finish. Unmarking it later drops the status to 10 and leaves only
        // 职位's record.
        mark(scheme, itemId(scheme, 0, 0));
        Driver.op(view, "markcomplete");
        assertEquals("20", Store.list("recru_initstatus").get(0).getString("status"));
        assertEquals("finish", ((Wizard) view.getControl("wizardap")).getCurrentStatus());
        // 已完成的行：没有可标记的
        Driver.op(view, "markcomplete");
        assertTrue(notes(view).contains("tip: 未配置或完成状态一致，请刷新或选择其他。"));
        Driver.op(view, "markuncomplete");
        assertEquals("10", Store.list("recru_initstatus").get(0).getString("status"));
        assertEquals(1, Store.list("recru_schememark_record").size());
        // Clearing the selection turns a mark request into a select-rows tip.
        Driver.rowClick(view, "inititemsentry");
        Driver.op(view, "markcomplete");
        assertTrue(notes(view).contains("tip: 请选择初始化任务列表数据。"));
    }

    @Test
    void changedSchemeAsksToClose() throws InterruptedException {
        DynamicObject scheme = wizardScheme("A");
        FormView view = Driver.open("recru_initguide");
        // An unchanged scheme refreshes without any prompt.
        Driver.op(view, "refresh");
        assertTrue(view.getClientLog().confirms.isEmpty());
        // The short pause separates the open from the following unchanged re-save. The next
        // refresh then asks to close, and answering Yes closes the view.
        Thread.sleep(2);
        SaveServiceHelper.save(new DynamicObject[] {Store.get("recru_initscheme", scheme.getPkValue())});
        Driver.op(view, "refresh");
        assertEquals("[初始化方案已发生更改，请退出重新加载。]", view.getClientLog().confirms.toString());
        Driver.answer(view, MessageBoxResult.Yes);
        assertTrue(view.isClosed());
    }

    /** 微服务：只有职位有数据 */
    public static class HasDataService {
        /**
         * Reports data only for recru_position and false for every other entity.
         */
        public Boolean exists(String entity) {
            return "recru_position".equals(entity);
        }
    }

    @Test
    void hasDataCheck() {
        // Item b's interfaceconfig address names this registered service.
        Services.register("tsc", "recru", "HasDataService", new HasDataService());
        DynamicObject dynamicForm = Driver.seed("bos_formmeta", "number", "recru_pageparam", "modeltype", "DynamicFormModel");
        // The filter matches number = P2, but only P1 is seeded, so item a finds no data.
        String filter = "{\"filtercondition\":\"{\\\"filterRow\\\":[{\\\"fieldName\\\":\\\"number\\\",\\\"compareType\\\":\\\"=\\\",\\\"value\\\":[\\\"P2\\\"]}]}\"}";
        scheme("S1", "A", group("g", true, item("a", position, false, true, "datajudgebasisdesc_tag", filter),
                item("b", talent, false, true, "datajudgebasisdesc_tag", "{\"customizeconfig\":true,\"interfaceconfig\":\"msvc://tsc.recru.HasDataService.exists\"}"),
                item("c", position, false, true, "datajudgebasisdesc_tag", "{\"isqueryinititemhasdata\":false}"),
                item("d", dynamicForm, false, true),
                item("e", dynamicForm, false, true, "datajudgebasisdesc_tag", "{\"queryentity\":\"recru_position\"}")));
        FormView view = Driver.open("recru_initguide");
        StringBuilder hasData = new StringBuilder();
        // Expected per row: a is B because its filter misses, b is B because the service reports
        // no data, and c is null because its check is turned off. d is null as a dynamic form with
        // no basis, and e is A because its queryentity points at recru_position, which holds P1.
        view.getModel().getEntryEntity("inititemsentry").forEach(row -> hasData.append(row.get("hasdata")).append(','));
        assertEquals("B,B,null,null,A,", hasData.toString());
    }
}
