/*
 * Drives the channel, interview-date, message-template, evaluation-config, vector-monitor,
 * vector-model and occupation knowledge-base forms through Driver and checks the records in Store.
 * Each test resets and seeds an admin user, whom preset channels name as creator. It then switches
 * the acting user to a second user, so the presets belong to someone other than the one acting.
 * Helpers read a list column, join a combo's values, and open a saved record by primary key.
 */
package kd.tsc.recru.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.Driver;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 渠道与设置类表单的作业测试
 */
class ChannelSettingsTest {

    /**
     * admin's id is kept so that preset channels can name admin as their creator.
     */
    private long admin;

    @BeforeEach
    void reset() {
        Driver.reset();
        admin = (Long) Driver.seed("bos_user", "number", "admin", "name", "管理员").getPkValue();
        // Every operation in the tests runs as u2, not as admin.
        Driver.setUser((Long) Driver.seed("bos_user", "number", "u2", "name", "专员").getPkValue());
    }

    /**
     * Each preset is enabled and flagged ispreset. index sets the list order, and utility may be a
     * comma-joined multi-select value such as ",publish,search,".
     */
    private DynamicObject preset(String number, String type, String scene, String utility, int index) {
        return Driver.seed("recru_channel", "number", number, "name", "渠道" + number, "enable", "1", "channeltype", type,
            "scene", scene, "utility", utility, "index", index, "ispreset", true, "creator", admin);
    }

    /**
     * Reads one key from each row, in display order.
     */
    private static List<Object> column(ListView list, String key) {
        return list.getRows().stream().map(row -> row.get(key)).collect(Collectors.toList());
    }

    /**
     * Joins the values of a combo's items with commas, in item order, for example
     * "publish,search".
     */
    private static String values(FormView form, String key) {
        return ((ComboEdit) form.getControl(key)).getComboItems().stream().map(ComboItem::getValue).collect(Collectors.joining(","));
    }

    /**
     * Opens an existing record by primary key rather than a new one, so the form loads that
     * record's stored fields.
     */
    private static FormView openRecord(String formId, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        return Driver.open(parameter);
    }

    @Test
    void channelListCopiesPresetsOnceAndGuardsDisable() {
        preset("C1", "A", "inner", ",publish,search,", 2);
        preset("C2", "B", "external", "search", 1);
        ListView list = Driver.openList("recru_channel");
        // After refresh, Store holds four channels although only two were seeded, yet the list
        // below still shows only two rows.
        Driver.op(list, "refresh");
        assertEquals(4, Store.list("recru_channel").size());
        // C2 comes first because its index 1 is lower than C1's index 2.
        assertEquals(Arrays.asList("C2", "C1"), column(list, "number"));
        assertEquals(Arrays.asList("外部招聘", "内部招聘"), column(list, "scene"));
        // The names match what ChannelConfigUtil.getByKey gives: "search" becomes one name, and
        // ",publish,search," becomes two names with the empty pieces dropped.
        assertEquals(Arrays.asList("人才搜索", "职位发布,人才搜索"), column(list, "utility"));

        List<Object> ids = column(list, "id");
        // Disabling both rows at once is refused as a whole, with a single tip.
        Driver.select(list, ids.toArray());
        assertNull(Driver.op(list, "disable"));
        assertEquals(Arrays.asList("金蝶AI HR·外部人才库不可禁用。"), list.getClientLog().tips);
        // Row 1 is C1. Selected alone, it disables, and its stored enable becomes "0".
        Driver.select(list, ids.get(1));
        Driver.op(list, "disable");
        assertEquals("0", Store.get("recru_channel", ids.get(1)).getString("enable"));

        Driver.hyperlink(list, ids.get(1), "name");
        assertEquals("recru_channel", list.getLastChild().getFormId());
        // A hyperlink sets a page-cache flag to "1", keyed by the list's page id plus
        // "_hyperLinkClick". The modify operation sets it back to "0".
        String flag = list.getPageId() + "_hyperLinkClick";
        assertEquals("1", list.getPageCache().get(flag));
        Driver.op(list, "modify");
        assertEquals("0", list.getPageCache().get(flag));
    }

    @Test
    void channelFormFromHyperlinkIsLockedAndSaveNeedsSceneAndUtility() {
        preset("C1", "A", "inner", "publish", 1);
        ListView list = Driver.openList("recru_channel");
        Object id = column(list, "id").get(0);
        Driver.hyperlink(list, id, "name");
        FormView form = list.getLastChild();
        // A form opened from a hyperlink is read-only: base info is disabled, the save bar is
        // hidden, the name and number labels are filled, ena is shown and disa is hidden.
        assertFalse(form.isEnable("fs_baseinfo"));
        assertFalse(form.isVisible("bar_save"));
        assertEquals("渠道C1", ((Label) form.getControl("namelabel")).getText());
        assertEquals("C1", ((Label) form.getControl("numberLabel")).getText());
        assertTrue(form.isVisible("ena"));
        assertFalse(form.isVisible("disa"));

        // Clearing both fields makes save fail with two errors, scene first and then utility.
        Driver.set(form, "scene", "");
        Driver.set(form, "utility", "");
        assertNull(Driver.op(form, "save"));
        assertEquals(Arrays.asList("适用场景不允许为空", "适用功能不允许为空"), form.getClientLog().errors);
        Driver.set(form, "scene", "inner");
        Driver.set(form, "utility", "search");
        // Once valid, the save stores the single key "search", with no surrounding commas.
        assertTrue(Driver.op(form, "save").isSuccess());
        assertEquals("search", Store.get("recru_channel", id).getString("utility"));
    }

    @Test
    void channelTypeNarrowsUtilityAndScene() {
        // Each case lists the channel type, the utility keys offered, the scene offered, and
        // whether url is editable. A offers publish and search with inner, B offers only search
        // with external, and C offers publish and resume with external and an editable url.
        // Utility is seeded as "search" in every case.
        String[][] cases = {{"A", "publish,search", "inner", "false"}, {"B", "search", "external", "false"},
            {"C", "publish,resume", "external", "true"}};
        for (String[] c : cases) {
            preset("N" + c[0], c[0], c[2], "search", 1);
            ListView list = Driver.openList("recru_channel");
            // Finds this case's channel by number, because presets from earlier iterations stay in
            // Store and appear in the list.
            Driver.hyperlink(list, column(list, "id").get(column(list, "number").indexOf("N" + c[0])), "name");
            FormView form = list.getLastChild();
            // The third argument is the failure message, so a failing assert names the channel
            // type.
            assertEquals(c[1], values(form, "utility"), c[0]);
            assertEquals(c[2], values(form, "scene"), c[0]);
            assertEquals(Boolean.parseBoolean(c[3]), form.isEnable("url"), c[0]);
        }
    }

    @Test
    void interviewDateDefaultsTo72AndShowsStoredValue() {
        // With no stored value, the form shows 72 and also creates a recru_paramconfig record
        // holding 72.
        assertEquals("72", Driver.open("recru_interviewdate").getModel().getValue("interviewdate"));
        DynamicObject config = Store.list("recru_paramconfig").get(0);
        assertEquals("72", config.getString("value"));
        config.set("value", "48");
        Store.save(config);
        // After the stored value is changed to 48, reopening shows 48, and the single record shows
        // that no second one was created.
        assertEquals("48", Driver.open("recru_interviewdate").getModel().getValue("interviewdate"));
        assertEquals(1, Store.list("recru_paramconfig").size());
    }

    @Test
    void msgTemplateShowsVariablesOfSceneAndMethodAndInsertsThem() {
        DynamicObject invite = Driver.seed("recru_msgpushscene", "number", "S1", "name", "面试邀请");
        DynamicObject offer = Driver.seed("recru_msgpushscene", "number", "S2", "name", "录用");
        DynamicObject email = Driver.seed("recru_notifymethod", "number", "email", "name", "邮件");
        // Each variable belongs to both a scene and a notify method. Only start_time matches the
        // invite scene with email.
        Driver.seed("recru_msgtplvariable", "fieldname", "start_time", "name", "面试时间", "pushscene", invite, "notifymethod", email);
        Driver.seed("recru_msgtplvariable", "fieldname", "salary", "name", "薪资", "pushscene", offer, "notifymethod", email);
        FormView form = Driver.open("recru_msgtemplate");
        Driver.set(form, "pushscene", invite.getPkValue());
        // With a scene chosen but no method, the variable panel is sent with an empty item list.
        assertEquals("{items=[]}", String.valueOf(form.getClientLog().controlMetadata.get("variablepanel")));
        Driver.set(form, "notifymethod", email.getPkValue());
        List<?> items = (List<?>) form.getClientLog().controlMetadata.get("variablepanel").get("items");
        assertEquals(1, items.size());
        // An item key is "label", then the method number, then "_" and the field name: email and
        // start_time give labelemail_start_time.
        assertEquals("labelemail_start_time", ((Map<?, ?>) items.get(0)).get("key"));
        // Clicking the label inserts the variable's name in braces into the email editor, and save
        // stores that text in emailrichtextfd_tag.
        Driver.click(form, "labelemail_start_time");
        assertEquals("{面试时间}", ((RichTextEditor) form.getControl("emailrichtext")).getText());
        Driver.op(form, "save");
        assertEquals("{面试时间}", Store.list("recru_msgtemplate").get(0).getString("emailrichtextfd_tag"));
    }

    @Test
    void evaluationConfigNeedsWeights100AndSeparateRanges() {
        FormView form = Driver.open("recru_pjconfig");
        form.getModel().batchCreateNewEntryRow("entryentity", 2);
        Driver.set(form, "weight", 60, 0);
        Driver.set(form, "weight", 30, 1);
        form.getModel().batchCreateNewEntryRow("configruleentity", 2);
        // Two weight rows (60 and 30) and two range rows: seq 1 covers 0 to 60, and seq 2 covers
        // 60 to 50.
        int[][] ranges = {{1, 0, 60}, {2, 60, 50}};
        for (int row = 0; row < 2; row++) {
            Driver.set(form, "seq", ranges[row][0], row);
            Driver.set(form, "configrulelow", new BigDecimal(ranges[row][1]), row);
            Driver.set(form, "configrulehigh", new BigDecimal(ranges[row][2]), row);
        }
        // The weights total 90 instead of 100, and row 2's low of 60 is above its high of 50.
        assertNull(Driver.op(form, "save"));
        // The weights are now 60 + 40 = 100, but row 2's range is still inverted, so save fails
        // again.
        Driver.set(form, "weight", 40, 1);
        assertNull(Driver.op(form, "save"));
        // Row 2 becomes 50 to 100, which overlaps row 1's 0 to 60 between 50 and 60.
        Driver.set(form, "configrulehigh", new BigDecimal(100), 1);
        Driver.set(form, "configrulelow", new BigDecimal(50), 1);
        assertNull(Driver.op(form, "save"));
        // distinct drops tips repeated over several saves and keeps the order in which they first
        // appeared.
        assertEquals(Arrays.asList("所有维度权重总数应等于100。", "匹配度最低值应低于匹配度最高值。", "所选值已包含于其他标签区间范围内。"),
            form.getClientLog().tips.stream().distinct().collect(Collectors.toList()));
        // 两行区间完全相同也是重叠
        Driver.set(form, "configrulelow", BigDecimal.ZERO, 1);
        Driver.set(form, "configrulehigh", new BigDecimal(60), 1);
        assertNull(Driver.op(form, "save"));
        // 0 to 60 and 60 to 100 share only the boundary value 60, and this is accepted.
        Driver.set(form, "configrulelow", new BigDecimal(60), 1);
        Driver.set(form, "configrulehigh", new BigDecimal(100), 1);
        assertTrue(Driver.op(form, "save").isSuccess());
        assertEquals(1, Store.list("recru_pjconfig").size());
    }

    @Test
    void vectorMonitorFitsFieldsToType() {
        Object person = Driver.seed("recru_aivectormonitor", "type", "person", "name", "张三").getPkValue();
        Object position = Driver.seed("recru_aivectormonitor", "type", "position", "name", "Java").getPkValue();
        // A person record shows stdrsmnumber and captions name "候选人名称". A position record hides
        // stdrsmnumber and captions name "职位名称".
        FormView form = openRecord("recru_aivectormonitor", person);
        assertTrue(form.isVisible("stdrsmnumber"));
        assertFalse(form.isVisible("positionnumber"));
        assertEquals("候选人名称", String.valueOf(((FieldEdit) form.getControl("name")).getCaption()));
        form = openRecord("recru_aivectormonitor", position);
        assertFalse(form.isVisible("stdrsmnumber"));
        assertEquals("职位名称", String.valueOf(((FieldEdit) form.getControl("name")).getCaption()));
    }

    @Test
    void vectorModelListsEmbeddingModels() {
        FormView form = Driver.open("recru_knowledgeconfig");
        // The combo values are the numbers of the two embedding models, in this order.
        assertEquals("text-embedding-base,text-embedding-zh", values(form, "vectormodel"));
    }

    @Test
    void knowledgeBaseAddsLabelsWithVectorsSkipsExistingAndDeletes() {
        // Each config row binds an occupation field to a vector model: preferred_label_zh to
        // text-embedding-zh, and alternative_labels_zh to text-embedding-base.
        Driver.seed("recru_knowledgeconfig", "type", "occupation", "field", "preferred_label_zh", "vectormodel", "text-embedding-zh");
        Driver.seed("recru_knowledgeconfig", "type", "occupation", "field", "alternative_labels_zh", "vectormodel", "text-embedding-base");
        // alternative_labels_zh_tag holds several labels separated by newlines.
        Object dev = Driver.seed("recru_occupation", "source_uri", "o/1", "preferred_label_zh", "软件工程师",
            "alternative_labels_zh_tag", "程序员\n开发工程师").getPkValue();
        Object pm = Driver.seed("recru_occupation", "source_uri", "o/2", "preferred_label_zh", "产品经理").getPkValue();
        ListView list = Driver.openList("recru_occupation");
        Driver.select(list, dev);
        Driver.op(list, "addoccupationkbase");
        List<DynamicObject> rows = Store.list("recru_occupationkbase");
        // One knowledge row per label: the preferred label, then each alternative line in order,
        // each typed by the field it came from.
        assertEquals(Arrays.asList("软件工程师 preferred", "程序员 alternative", "开发工程师 alternative"), rows.stream()
            .map(row -> row.getString("label") + " " + row.getString("labeltype")).collect(Collectors.toList()));
        assertEquals(dev, rows.get(0).getDynamicObject("occupation").getPkValue());
        // Each row takes the model configured for its field and stores its vector as text starting
        // with "[".
        assertEquals("text-embedding-zh", rows.get(0).getString("vectormodel"));
        assertTrue(rows.get(0).getString("vector").startsWith("["));
        assertEquals("text-embedding-base", rows.get(1).getString("vectormodel"));
        assertTrue(rows.get(1).getString("vector").startsWith("["));

        // Adding dev again together with pm adds only pm's single label, so the count goes from 3
        // to 4, and dev is reported by name as already present.
        Driver.select(list, dev, pm);
        Driver.op(list, "addoccupationkbase");
        assertTrue(list.getClientLog().successes.contains("already in knowledge base:软件工程师"));
        assertEquals(4, Store.list("recru_occupationkbase").size());
        Driver.select(list, dev);
        // Deleting for dev removes all three of its rows, leaving only pm's label.
        Driver.op(list, "deleteoccupationkbasedata");
        assertEquals(Arrays.asList("产品经理"), Store.list("recru_occupationkbase").stream()
            .map(row -> row.getString("label")).collect(Collectors.toList()));
    }
}
