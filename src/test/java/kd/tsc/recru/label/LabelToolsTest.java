/*
 * Tests the label tool, whose list opens a modal upload form. Uploaded text files are parsed into
 * label JSON and saved as label tool records, and several files at once lead to a results form.
 * The record detail form shows text and labels and saves one entry at a time. Setup seeds two
 * label configurations and opens the list that the upload tests drive; the last test calls
 * DesensitizeDataUtils.maskLog directly.
 */
package kd.tsc.recru.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.grid.DataGrid;
import kd.bos.host.Driver;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.recru.business.infra.util.DesensitizeDataUtils;

/**
 * 标签工具：列表上传入口、上传标注、标签工具记录详情与日志脱敏
 */
class LabelToolsTest {

    /**
     * Opened fresh in reset; upload forms are its children, and its client log receives their
     * success messages.
     */
    private ListView list;

    @BeforeEach
    void reset() {
        Driver.reset();
        // The seeded label names 姓名 and 技能 are the keys the upload test expects in the parsed
        // JSON.
        Driver.seed("recru_labelconfig", "number", "02", "name", "技能");
        Driver.seed("recru_labelconfig", "number", "01", "name", "姓名");
        list = Driver.openList("recru_labeltool");
    }

    /**
     * Takes alternating file names and contents, encodes each as UTF-8 and attaches it with file
     * type "1" before running the upload; an odd number of arguments throws before any upload.
     */
    private FormView upload(String... nameAndTexts) {
        Driver.itemClick(list, "uploadresumeorjd");
        FormView upload = list.getLastChild();
        Driver.set(upload, "filetype", "1");
        for (int i = 0; i < nameAndTexts.length; i += 2) {
            Driver.attach(upload, "attachment", nameAndTexts[i], nameAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        Driver.op(upload, "uploadfile");
        return upload;
    }

    /**
     * Seeds a label tool record with the given text and parsed JSON, plus one row each in
     * entryentity1 and entryentity2 ("a" and "b"), then opens it in the bill form.
     */
    private FormView detail(String text, String parsed) {
        Map<String, Object> values = new HashMap<>();
        values.put("detailinfo_tag", text);
        values.put("parseLabel_tag", parsed);
        values.put("entryentity1", Collections.singletonList(Collections.singletonMap("labelvalue1", "a")));
        values.put("entryentity2", Collections.singletonList(Collections.singletonMap("labelvalue2", "b")));
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("recru_labeltool");
        parameter.setPkId(Driver.seed("recru_labeltool", values).getPkValue());
        return Driver.open(parameter);
    }

    @Test
    void listOpensUploadFormWhichRefusesWithoutFiles() {
        Driver.itemClick(list, "uploadresumeorjd");
        FormView upload = list.getLastChild();
        assertEquals("recru_upload_resume_jd", upload.getFormId());
        assertEquals("ADDNEW", String.valueOf(upload.getStatus()));
        assertEquals(ShowType.Modal, upload.getFormShowParameter().getOpenStyle().getShowType());

        // With no attachment the operation returns null and shows a tip, keeps the form open and
        // saves nothing.
        assertNull(Driver.op(upload, "uploadfile"));
        assertEquals(Collections.singletonList("请上传文件后操作。"), upload.getClientLog().tips);
        assertFalse(upload.isClosed());
        assertTrue(Store.list("recru_labeltool").isEmpty());
    }

    @Test
    void oneFileIsLabelledSavedNotifiedAndListRefreshed() {
        FormView upload = upload("cv.txt", "姓名：张三\n技能：Java\n技能：SQL");

        assertTrue(upload.isClosed());
        assertEquals(Collections.singletonList("上传成功。"), list.getClientLog().successes);
        assertEquals(1, list.getRows().size());
        DynamicObject record = Store.list("recru_labeltool").get(0);
        assertEquals("cv.txt", record.getString("filename"));
        assertEquals("1", record.getString("filetype"));
        assertEquals("姓名：张三\n技能：Java\n技能：SQL", record.getString("detailinfo_tag"));
        // The parsed JSON maps a label name to one string when it appears once and to a list when
        // it repeats, as with the two 技能 lines.
        Map<?, ?> labels = JSON.parseObject(record.getString("parseLabel_tag"), Map.class);
        assertEquals("张三", labels.get("姓名"));
        assertEquals(Arrays.asList("Java", "SQL"), labels.get("技能"));
    }

    @Test
    void severalFilesShowResultsAndClosingThemRefreshesAndCloses() {
        // The second file holds only a space, so the results form lists it as empty with status
        // "20" and a description, beside a.txt with status "10".
        FormView upload = upload("a.txt", "姓名：李四", "empty.txt", " ");

        FormView result = upload.getLastChild();
        assertEquals("recru_resumeuploadres", result.getFormId());
        List<DynamicObject> rows = result.getModel().getEntryEntity("entryentity");
        assertEquals("a.txt|10|empty.txt|20", rows.get(0).getString("resumefilename") + "|" + rows.get(0).getString("uploadstatus")
                + "|" + rows.get(1).getString("resumefilename") + "|" + rows.get(1).getString("uploadstatus"));
        assertEquals("文件内容为空。", rows.get(1).getString("desc"));
        assertFalse(upload.isClosed());

        // Closing the results form closes the upload form; only the non-empty file becomes a list
        // row, and this path shows no success message.
        Driver.close(result);
        assertTrue(upload.isClosed());
        assertEquals(1, list.getRows().size());
        assertTrue(list.getClientLog().successes.isEmpty());
    }

    @Test
    void detailShowsTextAndLabelsAndSavesOnlyTheClickedEntry() {
        // List values in the parsed JSON are shown joined by commas, so ["Go","C"] becomes "Go,C".
        FormView view = detail("x", "{\"姓名\":\"王五\",\"技能\":[\"Go\",\"C\"]}");
        assertEquals("[{labelname=姓名, labelvalue=王五}, {labelname=技能, labelvalue=Go,C}]",
                String.valueOf(((DataGrid) view.getControl("datagridap")).getData()));

        // Both entries are edited, but save1 stores only entryentity1: entryentity2 keeps "b" and
        // no second record is created.
        Driver.set(view, "labelvalue1", "a2", 0);
        Driver.set(view, "labelvalue2", "b2", 0);
        Driver.itemClick(view, "save1");
        DynamicObject stored = Store.list("recru_labeltool").get(0);
        assertEquals("a2", stored.getDynamicObjectCollection("entryentity1").get(0).getString("labelvalue1"));
        assertEquals("b", stored.getDynamicObjectCollection("entryentity2").get(0).getString("labelvalue2"));
        assertEquals(1, Store.list("recru_labeltool").size());

        // Closing after the unsaved entryentity2 edit asks for no confirmation.
        Driver.close(view);
        assertTrue(view.isClosed());
        assertTrue(view.getClientLog().confirms.isEmpty());
    }

    @Test
    void detailTextIsEscapedThenFormatted() {
        // HTML characters are escaped first, so <Java>, &, the quotes and the apostrophe become
        // entities. The markdown is applied afterwards: "# " is dropped, CRLF and LF become <br>
        // and ** pairs become strong tags. The first "- " item gets two non-breaking spaces and
        // the second a bullet.
        FormView view = detail("# 简历\r\n- **技能** <Java> & \"SQL\" it's\n- 英语 **CET6**", "{\"技能\":[]}");
        assertEquals(" 简历<br>&nbsp;&nbsp;<strong>技能</strong> &lt;Java&gt; &amp; &quot;SQL&quot; it&#39;s<br>•&nbsp;英语 <strong>CET6</strong>",
                ((RichTextEditor) view.getControl("richtexteditorap")).getText());
    }

    @Test
    void maskLogHidesPhonesEmailsAndIdNumbersOnly() {
        // Phones keep their first three and last four digits, and email keeps the first letter of
        // the local part. The 18-character id number keeps six leading and four trailing
        // characters, and the 12-digit number is unchanged.
        assertEquals("电话 138****5678，邮箱 z***@example.com.cn，证件 110105********123X，单号 123456789012",
                DesensitizeDataUtils.maskLog("电话 13812345678，邮箱 zhangsan@example.com.cn，证件 11010519900101123X，单号 123456789012"));
        // An 11-digit number starting with 2 is not masked as a phone, and null passes through as
        // null.
        assertEquals("23812345678", DesensitizeDataUtils.maskLog("23812345678"));
        assertNull(DesensitizeDataUtils.maskLog(null));
    }
}
