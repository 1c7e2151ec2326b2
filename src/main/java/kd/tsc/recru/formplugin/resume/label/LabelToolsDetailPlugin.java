/*
 * Renders a stored detail text and its parsed labels, and saves edited entry rows on request. On
 * bind, the detail text is HTML-escaped, lightly formatted into markup and put into a rich text
 * editor. The grid gets one row per configured label, filled from a JSON field of parsed values. A
 * toolbar click saves one of three entry collections. The label configuration is loaded once per
 * plugin instance and reused across grid binds, and the grid listeners are added in initialize so
 * the grid's column and bind events reach this class.
 */
package kd.tsc.recru.formplugin.resume.label;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.grid.DataGrid;
import kd.bos.form.control.grid.DataGridRow;
import kd.bos.form.control.grid.DataGridRowBuilder;
import kd.bos.form.control.grid.events.BeforeCreateDataGridColumnsEvent;
import kd.bos.form.control.grid.events.BeforeCreateDataGridColumnsListener;
import kd.bos.form.control.grid.events.DataGridBindDataEvent;
import kd.bos.form.control.grid.events.DataGridBindDataListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.application.task.ResumeOrJdUploadTask;
import kd.tsc.recru.business.infra.util.DesensitizeDataUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 标签工具详情页
 */
public class LabelToolsDetailPlugin extends AbstractFormPlugin implements DataGridBindDataListener, BeforeCreateDataGridColumnsListener {

    private static final Log LOG = LogFactory.getLog(LabelToolsDetailPlugin.class);

    /**
     * 列名
     */
    private static final String TABLE_COLUMN_NAME = "labelname";
    private static final String TABLE_COLUMN_VALUE = "labelvalue";

    /**
     * Toolbar item keys: itemClick saves entryentity1, entryentity2 or entryentity3 for save1,
     * save2 or save3 respectively.
     */
    private static final String SAVE_OP_1 = "save1";
    private static final String SAVE_OP_2 = "save2";
    private static final String SAVE_OP_3 = "save3";

    private static final String ENTRY_NAME = "entryentity";

    /**
     * 标签配置map
     */
    private Map<String, String> labelConfigMap;


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setCustomControlData();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Turns off the unsaved-changes check, so closing the page never prompts even after edits.
        e.setCheckDataChange(false);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All three toolbars report to the same itemClick, which tells the buttons apart only by
        // item key, not by toolbar.
        this.addItemClickListeners(
                "advcontoolbarap1",
                "advcontoolbarap2",
                "advcontoolbarap3");
    }

    private void setCustomControlData() {
        LOG.info("setCustomControlData start");
        // escapeHtml reads the text's length, so this field must hold a non-null string.
        String detailInfo = (String)this.getModel().getValue("detailinfo_tag");
        // Every '#' is dropped before escaping, so the entities escaping adds (&#39;) stay whole.
        // Escaping runs before the tags are added, so they are the only markup. The bold
        // list-item rule must precede the plain bold and bullet rules: "- **Skills** x" becomes
        // "&nbsp;&nbsp;<strong>Skills</strong> x", while "- item" becomes "•&nbsp;item".
        detailInfo = escapeHtml(detailInfo.replaceAll("#","")).replaceAll("\\r\\n|\\r|\\n", "<br>")
                .replaceAll("- \\*\\*(.*?)\\*\\*","&nbsp;&nbsp;<strong>$1</strong>")
                .replaceAll("\\*\\*(.*?)\\*\\*","<strong>$1</strong>")
                .replaceAll("- ", "•&nbsp;");
        RichTextEditor richTextEditor = (RichTextEditor)this.getView().getControl("richtexteditorap");
        if (richTextEditor != null) {
            LOG.info("richTextEditor setText {}", DesensitizeDataUtils.maskLog(detailInfo));
            richTextEditor.setText(detailInfo);
        }
        LOG.info("setCustomControlData end");
    }

    /**
     * Replaces the five HTML-special characters with entities and copies all others, e.g. a<b
     * becomes a&lt;b. Empty input gives an empty string.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void initialize() {
        DataGrid table = (DataGrid)this.getView().getControl("datagridap");
        table.addBeforeCreateDataGridColumnsListener(this);
        table.addBindDataListener(this);
    }

    /**
     * Left empty: the grid's columns are not changed here.
     */
    @Override
    public void beforeCreateDataGridColumns(BeforeCreateDataGridColumnsEvent event) {

    }

    @Override
    public void dataGridBindData(DataGridBindDataEvent e) {
        LOG.info("dataGridBindData start");
        DataGridRowBuilder dataGridRowBuilder = e.getDataGridRowBuilder();
        // Fetched only when missing or empty, so an empty configuration is fetched again on every
        // bind.
        if (labelConfigMap == null || labelConfigMap.isEmpty()) {
            labelConfigMap = new ResumeOrJdUploadTask().getLabelConfigMap();
        }
        String parseLabel = (String)this.getModel().getValue("parseLabel_tag");
        LOG.info("parseLabel {}", DesensitizeDataUtils.maskLog(parseLabel));
        // When no parsed labels are stored, setData is never called and the grid keeps its default
        // data.
        if (StringUtils.isNotEmpty(parseLabel)) {
            Map<String, Object> parseDataMap = JSON.parseObject(parseLabel, new TypeReference<Map<String, Object>>() { }, new Feature[0]);
            List<Object> data = new ArrayList<>();
            // One row per map value, in the map's iteration order. Each value is both the
            // displayed label name and the key into the parsed JSON, so a label absent from the
            // JSON shows an empty value.
            labelConfigMap.values().forEach(labelConfig -> {
                DataGridRow row = dataGridRowBuilder.buildRow();
                String value = jsonArrayToString(parseDataMap.get(labelConfig));
                row.setValue(TABLE_COLUMN_NAME, labelConfig);
                row.setValue(TABLE_COLUMN_VALUE, value);
                data.add(row.get());
            });
            e.setData(data);
        }
        LOG.info("dataGridBindData end");
    }

    /**
     * Turns a parsed JSON value into display text. Arrays are joined with bare commas, e.g.
     * ["Java","SQL"] becomes "Java,SQL", and an empty array becomes "". Null becomes "", and any
     * other value uses toString.
     */
    private String jsonArrayToString(final Object obj) {
        if (obj instanceof JSONArray) {
            final JSONArray jsonArray = (JSONArray) obj;
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < jsonArray.size(); i++) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(jsonArray.getString(i));
            }
            LOG.info("jsonArrayToString {}", DesensitizeDataUtils.maskLog(builder.toString()));
            return builder.toString();
        } else {
            LOG.info("jsonArrayToString {}", DesensitizeDataUtils.maskLog(obj == null ? null : obj.toString()));
            return obj == null ? "" : obj.toString();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        LOG.info("itemClick start");
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Stays empty for any other item key, so nothing is saved.
        String entityName = "";
        if (SAVE_OP_1.equals(itemKey)) {
            entityName = "entryentity1";
        } else if (SAVE_OP_2.equals(itemKey)) {
            entityName = "entryentity2";
        } else if (SAVE_OP_3.equals(itemKey)) {
            entityName = "entryentity3";
        }
        LOG.info("itemClick entityName {}", entityName);
        if (StringUtils.isNotEmpty(entityName)) {
            // Writes only the selected entry collection's rows as they now stand in the model; the
            // other entries are not saved by this click.
            DynamicObjectCollection coll = this.getModel().getDataEntity(true).getDynamicObjectCollection(entityName);
            SaveServiceHelper.update(coll.toArray(new DynamicObject[0]));
            LOG.info("itemClick update coll, size is {}", coll.size());
        }
        LOG.info("itemClick end");
    }

}
