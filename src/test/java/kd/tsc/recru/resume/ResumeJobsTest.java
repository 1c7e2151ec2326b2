/*
 * Runs the resume jobs through the host Driver: list columns and toolbar buttons, condensed
 * resumes and talent profiles limited by bought quota. It also covers the detail form and its
 * privacy log, attachment download, contact update, upload, standard resume labelling and
 * template-based import. Quota comes from PaidBilling, registered as the billing service only in
 * tests that want a purchased right; without it, quota-based jobs generate nothing or report zero.
 * Rows are seeded and read back through Store and list rows, and reset empties the store before
 * each test.
 */
package kd.tsc.recru.resume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.host.Driver;
import kd.bos.host.Files;
import kd.bos.host.Imports;
import kd.bos.host.Services;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.recru.common.vo.ResponseVo;

/**
 * 简历各项作业：列表、详情、下载、更新联系方式、上传、标准简历标注、导入
 */
class ResumeJobsTest {

    /** 测试用计费服务：已购买 total 份 */
    public static class PaidBilling {
        /**
         * Number of rights reported as bought; it is fixed per instance, so a new total needs a
         * new registration.
         */
        private final int total;

        PaidBilling(int total) {
            this.total = total;
        }

        /**
         * Ignores the right type and answers paid true with the fixed total; tests pair it with
         * seeded recru_rightrecord rows holding use counts.
         */
        public Map<String, Object> queryBoughtRight(String rightType) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("paid", Boolean.TRUE);
            answer.put("total", total);
            return answer;
        }
    }

    @BeforeEach
    void reset() {
        Driver.reset();
    }

    private static void paid(int total) {
        // Registers a PaidBilling under the tsc billing SkuRightService name; the upload test
        // calls this again with a larger total for its second round.
        Services.register("tsc", "billing", "SkuRightService", new PaidBilling(total));
    }

    private static DynamicObject resume(Object... keyValues) {
        return Driver.seed("recru_resume", keyValues);
    }

    /**
     * Reads the stored copy by key so assertions see what a job wrote rather than the seeded
     * object.
     */
    private static DynamicObject stored(DynamicObject obj) {
        return Store.get("recru_resume", obj.getPkValue());
    }

    private static Map<String, Object> row(ListView list, DynamicObject obj) {
        // Finds the list row whose id matches the resume key; get throws if the resume is not
        // listed.
        return list.getRows().stream().filter(r -> obj.getPkValue().equals(r.get("id"))).findFirst().get();
    }

    /**
     * Builds a map from alternating keys and values; keys must be strings, and an odd count
     * throws.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Local midnight of the day the given number of years ago, moved by plusDays; yearsAgo(30, 1)
     * is one day short of a 30th birthday, so the computed age is 29.
     */
    private static Date yearsAgo(int years, int plusDays) {
        LocalDate day = LocalDate.now().minusYears(years).plusDays(plusDays);
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void listShowsComputedColumnsAndOpensForms() {
        // Education entries are 本科, 硕士 and 高中 in that order; the column shows 硕士, which is neither
        // the first nor the last entry.
        DynamicObject a = resume("name", "甲", "birthday", yearsAgo(30, 0), "goodpoint", "擅长Java", "generationtype", "1",
                "educationentry", Arrays.asList(map("education", "本科"), map("education", "硕士"), map("education", "高中")));
        DynamicObject b = resume("name", "乙", "age", 41, "generationtype", "2");
        ListView list = Driver.openList("recru_resume");
        assertEquals("30", row(list, a).get("agefield"));
        assertEquals("硕士", row(list, a).get("maxeducation"));
        assertEquals("擅长Java", row(list, a).get("aisummary"));
        // The first listed row carries a createtime even though seed gave none.
        assertTrue(list.getRowData().get(0).getDate("createtime") != null);

        // Downloading with two resumes selected only shows a tip mentioning 原件上传; with a alone it
        // opens the download form and passes a's key in resumeIdList.
        Driver.select(list, a.getPkValue(), b.getPkValue());
        Driver.itemClick(list, "downloadresume");
        assertTrue(list.getClientLog().tips.get(0).contains("原件上传"));
        Driver.select(list, a.getPkValue());
        Driver.itemClick(list, "downloadresume");
        FormShowParameter shown = list.getClientLog().forms.get(0);
        assertEquals("recru_downresumecon", shown.getFormId());
        assertEquals(Collections.singletonList(a.getPkValue()), shown.getCustomParam("resumeIdList"));

        Driver.hyperlink(list, b.getPkValue(), "name");
        assertEquals("recru_resumedetail", list.getLastChild().getFormId());

        Driver.select(list, b.getPkValue());
        // Disabling the selected resume makes its list row show enable "0".
        Driver.itemClick(list, "disableresume");
        assertEquals("0", row(list, b).get("enable"));

        Driver.itemClick(list, "uploadresumev2");
        assertEquals("recru_uploadresumev2", list.getLastChild().getFormId());
    }

    @Test
    void ageCountsWholeYearsAndFallsBackToAgeField() {
        // The birthday wins over the stored age of 99; b has no birthday, so its age field 41 is
        // used, and c has neither and shows an empty string.
        DynamicObject a = resume("birthday", yearsAgo(30, 1), "age", 99,
                "educationentry", Arrays.asList(map("education", "博后"), map("education", "大专")));
        DynamicObject b = resume("age", 41, "educationentry", Collections.singletonList(map("education", "博后")));
        DynamicObject c = resume("name", "丙");
        ListView list = Driver.openList("recru_resume");
        assertEquals("29", row(list, a).get("agefield"));
        // The column shows 大专 when 大专 is paired with 博后, yet shows 博后 when 博后 is the only entry.
        assertEquals("大专", row(list, a).get("maxeducation"));
        assertEquals("41", row(list, b).get("agefield"));
        assertEquals("博后", row(list, b).get("maxeducation"));
        assertEquals("", row(list, c).get("agefield"));
        assertEquals("", row(list, c).get("maxeducation"));
    }

    @Test
    void condensedResumeForSelectionOrAllFinished() {
        String parsed = "{\"name\":\"甲\",\"phone\":\"13800000000\",\"school\":\"北大\"}";
        DynamicObject a = resume("parsecontent_tag", parsed, "clientparsestatus", "20");
        DynamicObject b = resume("parsecontent_tag", parsed, "clientparsestatus", "30");
        ListView list = Driver.openList("recru_resume");
        // With nothing selected the job asks for confirmation and, after Yes, fills only the
        // resume with clientparsestatus "20". The phone in the parsed content is left out of the
        // condensed text.
        Driver.itemClick(list, "updatecondensedresume");
        Driver.answer(list, MessageBoxResult.Yes);
        assertEquals("姓名：甲\n学校：北大", stored(a).getString("condensedresume_tag"));
        assertEquals("", stored(b).getString("condensedresume_tag"));
        // A selected resume is processed without a prompt, even with status "30".
        Driver.select(list, b.getPkValue());
        Driver.itemClick(list, "updatecondensedresume");
        assertEquals("姓名：甲\n学校：北大", stored(b).getString("condensedresume_tag"));
    }

    @Test
    void talentProfileOnlyWithinBoughtQuota() {
        String text = "姓名：甲\n学校：北大";
        DynamicObject a = resume("resumetxt_tag", text, "structstatus", "30");
        DynamicObject b = resume("resumetxt_tag", text, "structstatus", "30");
        DynamicObject c = resume("resumetxt_tag", text, "structstatus", "20");
        ListView list = Driver.openList("recru_resume");
        Driver.select(list, a.getPkValue(), b.getPkValue(), c.getPkValue());
        // No billing service is registered on this first run, so nothing is generated.
        Driver.itemClick(list, "analysis_or_gen");
        assertEquals("", stored(a).getString("goodpoint"));
        // Two bought rights with one already used leave one, so exactly one of a and b gets a
        // goodpoint and one new right record is written. c, with structstatus "20", is skipped.
        paid(2);
        Driver.seed("recru_rightrecord", "righttype", "talentportrait", "usecount", 1);
        Driver.itemClick(list, "analysis_or_gen");
        int generated = (stored(a).getString("goodpoint").isEmpty() ? 0 : 1) + (stored(b).getString("goodpoint").isEmpty() ? 0 : 1);
        assertEquals(1, generated);
        assertEquals("", stored(c).getString("goodpoint"));
        assertEquals(2, Store.list("recru_rightrecord").size());
    }

    @Test
    void detailShowsResumeAndRecordsPrivacyOperations() {
        DynamicObject a = resume("name", "甲", "phone", "13800000000");
        DynamicObject standard = Driver.seed("recru_standardresume", "resume", a.getPkValue());
        FormShowParameter p = new FormShowParameter();
        p.setFormId("recru_resumedetail");
        p.setCustomParam("standerResumeId", standard.getPkValue());
        // The detail form is opened by standard resume key, and its custom control data is a
        // ResponseVo holding the resume fields.
        FormView view = Driver.open(p);
        ResponseVo vo = (ResponseVo) ((CustomControl) view.getControl("customcontrolap")).getData();
        assertEquals("甲", ((Map<?, ?>) vo.getData()).get("name"));
        // Two records exist after viewing the phone; the second has billid set to the resume key,
        // not the standard resume key, and optype 1010.
        Driver.customEvent(view, "customcontrolap", "privacyOp", "{\"type\":\"viewPhoneNumber\"}");
        List<DynamicObject> records = Store.list("recru_privacyrecord");
        assertEquals(2, records.size());
        assertEquals(a.getPkValue(), records.get(1).get("billid"));
        assertEquals("1010", records.get(1).getString("optype"));
        // Without standerResumeId the control data reports failure.
        p.getCustomParams().remove("standerResumeId");
        vo = (ResponseVo) ((CustomControl) Driver.open(p).getControl("customcontrolap")).getData();
        assertFalse(vo.isSuccess());
    }

    @Test
    void downloadSingleByUrlsAndSeveralAsZip() throws Exception {
        DynamicObject a = resume("name", "甲");
        DynamicObject b = resume("name", "乙");
        Files.attach("recru_resume", a.getPkValue(), "attachmentpanel", "a1.txt", "1".getBytes(StandardCharsets.UTF_8));
        Files.attach("recru_resume", a.getPkValue(), "attachmentpanel", "a2.txt", "2".getBytes(StandardCharsets.UTF_8));
        Files.attach("recru_resume", b.getPkValue(), "attachmentpanel", "b.txt", "3".getBytes(StandardCharsets.UTF_8));
        FormShowParameter p = new FormShowParameter();
        p.setFormId("recru_downresumecon");
        p.setCustomParam("resumeIdList", new ArrayList<>(Collections.singletonList(a.getPkValue())));
        // One resume with two attachments: the tip label shows the count, and OK yields two
        // downloads and closes the form.
        FormView one = Driver.open(p);
        assertTrue(((Label) one.getControl("tipslabel")).getText().contains("1"));
        Driver.click(one, "btnok");
        assertEquals(2, one.getClientLog().downloads.size());
        assertTrue(one.isClosed());
        // Two resumes give one download, a zip whose three entries are the attachments of both.
        p.setCustomParam("resumeIdList", new ArrayList<>(Arrays.asList(a.getPkValue(), b.getPkValue())));
        FormView several = Driver.open(p);
        Driver.click(several, "btnok");
        assertEquals(1, several.getClientLog().downloads.size());
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Files.read(several.getClientLog().downloads.get(0))))) {
            while (zip.getNextEntry() != null) {
                entries++;
            }
        }
        assertEquals(3, entries);
    }

    @Test
    void contactUpdateChecksEmailAndWritesSelected() {
        DynamicObject a = resume("email", "old@a.com");
        DynamicObject b = resume("email", "old@b.com");
        DynamicObject c = resume("email", "old@c.com");
        ListView list = Driver.openList("recru_resume");
        // Without a selection the job only shows one tip.
        Driver.itemClick(list, "updatecontact");
        assertEquals(1, list.getClientLog().tips.size());
        Driver.select(list, a.getPkValue(), b.getPkValue());
        Driver.itemClick(list, "updatecontact");
        FormView form = list.getLastChild();
        // "new@x" fails the email check, so the operation returns null and nothing is written.
        Driver.set(form, "email", "new@x");
        assertNull(Driver.op(form, "updatecontact"));
        assertEquals("old@a.com", stored(a).getString("email"));
        Driver.set(form, "email", "new@x.com");
        // A valid address is written to the two selected resumes only, and c keeps its old email.
        // The form closes, the list gets one success message and its row shows the new value.
        Driver.op(form, "updatecontact");
        assertEquals("new@x.com", stored(a).getString("email"));
        assertEquals("new@x.com", stored(b).getString("email"));
        assertEquals("old@c.com", stored(c).getString("email"));
        assertTrue(form.isClosed());
        assertEquals(1, list.getClientLog().successes.size());
        assertEquals("new@x.com", row(list, a).get("email"));
    }

    @Test
    void uploadRefusedWithoutQuotaAndSavesResumesWithIt() {
        // The channel is seeded with key 1010 so the saved resume's reschannel_id can be compared
        // with it.
        DynamicObject channel = Driver.seed("recru_reschannel", "id", 1010L, "name", "招聘网站", "enable", "1");
        ListView list = Driver.openList("recru_resume");
        Driver.itemClick(list, "uploadresumev2");
        FormView upload = list.getLastChild();
        // The distribution channel field stays hidden until a channel is chosen; its picker then
        // carries one list filter.
        assertFalse(upload.isVisible("districhannel"));
        Driver.set(upload, "channeldata", channel.getPkValue());
        assertTrue(upload.isVisible("districhannel"));
        assertEquals(1, Driver.f7(upload, "districhannel").getListFilterParameter().getQFilters().size());
        // Without an attachment the upload shows a tip; with one but no billing service it logs an
        // error mentioning 0份 and saves nothing.
        Driver.op(upload, "uploadresume");
        assertTrue(upload.getClientLog().tips.get(0).contains("请上传"));
        Driver.attach(upload, "attachment", "甲.txt", "姓名：甲\n学历：本科\n学校：北大\n13800000000".getBytes(StandardCharsets.UTF_8));
        Driver.op(upload, "uploadresume");
        assertTrue(upload.getClientLog().errors.get(0).contains("0份"));
        assertTrue(Store.list("recru_resume").isEmpty());

        paid(1);
        // With one right bought, the same form closes, the list shows the new row and one right
        // record is written. The saved resume takes its name, education, channel and a goodpoint
        // from the file, has generation type "1" and keeps the file as an attachment.
        Driver.op(upload, "uploadresume");
        assertTrue(upload.isClosed());
        assertEquals(1, list.getClientLog().successes.size());
        assertEquals(1, list.getRows().size());
        assertEquals(1, Store.list("recru_rightrecord").size());
        DynamicObject saved = Store.list("recru_resume").get(0);
        assertEquals("甲", saved.getString("name"));
        assertEquals("1", saved.getString("generationtype"));
        assertEquals(channel.getPkValue(), saved.get("reschannel_id"));
        assertEquals("本科", saved.getDynamicObjectCollection("educationentry").get(0).getString("education"));
        assertFalse(saved.getString("goodpoint").isEmpty());
        assertEquals(1, Files.attachments("recru_resume", saved.getPkValue(), "attachmentpanel").size());

        Driver.itemClick(list, "uploadresumev2");
        upload = list.getLastChild();
        Driver.attach(upload, "attachment", "乙.txt", "姓名：乙".getBytes(StandardCharsets.UTF_8));
        // The second upload holds two files, one empty, so a results form lists status "10" for
        // the parsed file and "20" for the empty one. Closing it closes the upload form.
        paid(5);
        Driver.attach(upload, "attachment", "空.txt", new byte[0]);
        Driver.op(upload, "uploadresume");
        FormView result = upload.getLastChild();
        assertEquals("recru_resumeuploadres", result.getFormId());
        assertEquals("10", result.getModel().getValue("uploadstatus", 0));
        assertEquals("20", result.getModel().getValue("uploadstatus", 1));
        Driver.close(result);
        assertTrue(upload.isClosed());
    }

    @Test
    void standardResumeLabelling() {
        Driver.seed("recru_labelconfig", "number", "01", "name", "姓名");
        Driver.seed("recru_labelconfig", "number", "02", "name", "技能");
        DynamicObject a = resume("name", "甲", "resumetxt_tag", "姓名：甲\n技能：Java");
        DynamicObject standard = Driver.seed("recru_standardresume", "resume", a.getPkValue());
        // Labelling without a selection gives a tip. With one standard resume selected, it writes
        // one label tool record whose JSON holds the configured labels found in the linked
        // resume's text.
        ListView list = Driver.openList("recru_standardresume");
        Driver.itemClick(list, "labelbtn");
        assertEquals(1, list.getClientLog().tips.size());
        Driver.select(list, standard.getPkValue());
        Driver.itemClick(list, "labelbtn");
        List<DynamicObject> records = Store.list("recru_labeltool");
        assertEquals(1, records.size());
        assertEquals("{\"姓名\":\"甲\",\"技能\":\"Java\"}", records.get(0).getString("parseLabel_tag"));
    }

    @Test
    void importTemplateAndRows() {
        // The template's reschannel list shows only the enabled channel. districhannel shows one
        // 校招; of the other two, one is disabled and one was seeded while user 2 was current.
        Driver.seed("recru_reschannel", "name", "网站", "enable", "1");
        Driver.seed("recru_reschannel", "name", "停用", "enable", "0");
        DynamicObject mine = Driver.seed("recru_channel", "name", "校招", "enable", "1");
        Driver.seed("recru_channel", "name", "校招", "enable", "0");
        Driver.setUser(2L);
        Driver.seed("recru_channel", "name", "校招", "enable", "1");
        Driver.setUser(1L);
        Map<String, List<String>> template = Driver.downloadTemplate("recru_resume");
        assertEquals(Collections.singletonList("网站"), template.get("reschannel"));
        assertEquals(Collections.singletonList("校招"), template.get("districhannel"));

        StringBuilder text = new StringBuilder();
        // Builds a 120-character text. The import keeps it whole in resumetxt_tag but cuts
        // resumetext to 50 characters.
        for (int i = 0; i < 12; i++) {
            text.append("0123456789");
        }
        Imports.Result result = Driver.importRows("recru_resume", Arrays.asList(
                map("name", "甲", "resumetext", text.toString(), "districhannel", "校招"), map("name", "乙", "resumetext", "短")));
        assertTrue(result.getErrors().isEmpty());
        assertFalse(result.getView().isVisible("keyfields"));
        DynamicObject a = Store.list("recru_resume").get(0);
        assertEquals(50, a.getString("resumetext").length());
        assertEquals(120, a.getString("resumetxt_tag").length());
        // Imported rows get generation type "2", and the name 校招 resolves to the enabled channel
        // seeded under user 1.
        assertEquals("2", a.getString("generationtype"));
        assertEquals(mine.getPkValue(), a.get("districhannel_id"));
        assertEquals("短", Store.list("recru_resume").get(1).getString("resumetxt_tag"));
    }
}
