/*
 * 平台替身（stand-in）：控件工厂。视图按元数据声明的控件类型（类的简单名）创建控件：
 * Button、Label、Vector、Toolbar、ProgressBar、RichTextEditor、AttachmentPanel、FilterGrid、EntryGrid、
 * CardEntry、DataGrid、Wizard、CustomControl、FieldEdit、ComboEdit、BasedataEdit；
 * 其他类型（Container、FlexPanel、Image ...）为普通 Control。
 */
package kd.bos.host;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.grid.DataGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;

/**
 * 控件工厂
 */
public final class ControlFactory {

    private ControlFactory() {
    }

    public static Control create(String type, String key, IFormView view) {
        Control control = newControl(type == null ? "" : type);
        control.setKey(key);
        control.setView(view);
        return control;
    }

    private static Control newControl(String type) {
        switch (type) {
            case "Button":
                return new Button();
            case "Label":
                return new Label();
            case "Vector":
                return new Vector();
            case "Toolbar":
                return new Toolbar();
            case "ProgressBar":
                return new ProgressBar();
            case "RichTextEditor":
                return new RichTextEditor();
            case "AttachmentPanel":
                return new AttachmentPanel();
            case "FilterGrid":
                return new FilterGrid();
            case "EntryGrid":
                return new EntryGrid();
            case "CardEntry":
                return new CardEntry();
            case "DataGrid":
                return new DataGrid();
            case "Wizard":
                return new Wizard();
            case "CustomControl":
                return new CustomControl();
            case "FieldEdit":
                return new FieldEdit();
            case "ComboEdit":
                return new ComboEdit();
            case "BasedataEdit":
                return new BasedataEdit();
            default:
                return new Control();
        }
    }
}
