/*
 * Shared base for the init tests. Before each test it seeds the 招聘 app, the position and talent
 * form metadata and one position record, P1. It also offers map builders that describe schemes as
 * nested key/value maps for Driver.seed. itemId loads a saved scheme to find its entry ids, and
 * mark passes those ids to InitConfigService to record items as completed.
 */
package kd.tsc.recru.init;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.host.Driver;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.recru.business.domain.init.InitConfigService;

import org.junit.jupiter.api.BeforeEach;

/**
 * 初始化测试的数据准备
 */
abstract class InitTestBase {

    DynamicObject app;
    DynamicObject position;
    DynamicObject talent;

    /**
     * Runs before every test, so each test starts from the same seeded base.
     */
    @BeforeEach
    void seedBase() {
        Driver.reset();
        app = Driver.seed("bos_devportal_bizapp", "number", "recru", "name", "招聘");
        position = Driver.seed("bos_formmeta", "number", "recru_position", "name", "职位", "modeltype", "BaseFormModel", "masterid", " ");
        talent = Driver.seed("bos_formmeta", "number", "recru_talent", "name", "人才", "modeltype", "BaseFormModel", "masterid", " ");
        Driver.seed("recru_position", "number", "P1");
    }

    /**
     * kv must alternate String keys and values: an odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> item(String name, DynamicObject form, boolean must, boolean enabled, Object... more) {
        Map<String, Object> item = m("itemname", name, "inititem", form, "initconfigmustset", must, "itemenabled", enabled);
        // The extra pairs go in last, so they can add fields such as pageparam or override a base
        // field.
        item.putAll(m(more));
        return item;
    }

    static Map<String, Object> group(String name, boolean enabled, Map<?, ?>... items) {
        return m("stepname", name, "stepenabled", enabled, "recru_initentry_items", Arrays.asList(items));
    }

    /**
     * Every scheme built here is enabled, belongs to the seeded app and opens in list style by
     * default.
     */
    DynamicObject scheme(String number, String caliber, Map<?, ?>... groups) {
        return Driver.seed("recru_initscheme", m("number", number, "name", "方案" + number, "bizapp", app, "enable", "1",
                "defaultstyle", "list", "defaultcaliber", caliber, "itemgroup", Arrays.asList(groups)));
    }

    /** 第 g 组第 i 个任务项的分录 id */
    static long itemId(DynamicObject scheme, int g, int i) {
        // Loads the stored scheme to read entry ids from it. g and i are zero-based and count
        // disabled items too, so itemId(s, 0, 1) is the second item of the first group.
        DynamicObject loaded = BusinessDataServiceHelper.loadSingle(scheme.getPkValue(), "recru_initscheme");
        return loaded.getDynamicObjectCollection("itemgroup").get(g).getDynamicObjectCollection("recru_initentry_items").get(i).getLong("id");
    }

    static void mark(DynamicObject scheme, Long... itemIds) {
        new InitConfigService().saveMarkRecordsByIds(scheme.getPkValue(), Arrays.asList(itemIds));
    }

    static String text(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    static List<String> notes(FormView view) {
        return view.getClientLog().notifications();
    }
}
