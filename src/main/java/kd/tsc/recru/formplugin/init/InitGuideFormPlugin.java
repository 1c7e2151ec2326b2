/*
 * Drives a step-by-step setup wizard for the recruitment app's initialization scheme. Before the
 * form opens it resolves the single enabled scheme. It then fills a list grid and a card entry
 * with the enabled task items of one item group, and counts mark records to derive step statuses
 * and progress percentages. Page cache entries carry state between events: display style, progress
 * caliber, current step index, app number, and the scheme's modify time captured at load, which
 * every mark, refresh and step change compares to force a reload after the scheme is edited.
 * Marking and unmarking delegate persistence to InitConfigService and then trigger the refresh
 * operation, which rebuilds steps, rows and bars; a "preview" custom parameter shows the scheme
 * without completion data and skips saving the user's style.
 */
package kd.tsc.recru.formplugin.init;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.StepsOption;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.WizardStepsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.tsc.recru.business.domain.init.InitConfigService;
import kd.tsc.recru.business.infra.util.InitConfigUtils;
import kd.tsc.recru.business.infra.util.OpenPageUtil;

/**
 * 初始化向导
 */
public class InitGuideFormPlugin extends AbstractFormPlugin implements HyperLinkClickListener, WizardStepsListener, RowClickEventListener {
    private static final Log LOG = LogFactory.getLog(InitGuideFormPlugin.class);

    private static final Pattern PATTERN = Pattern.compile("msvc://(\\w+\\.\\w+\\.\\w+\\.\\w+)");

    /**
     * Foreground colours applied by setCellColor: the green one for cells whose state is true (row
     * marked complete, or entity has data), the orange one for false or unknown.
     */
    private static final String COLOR_GREEN = "#26B175";
    private static final String COLOR_ORANGE = "#ED812B";

    /**
     * Runs before the form is built, so a scheme problem cancels opening with a message instead of
     * showing an empty wizard. On success the scheme's primary key is stored as the initSchemeId
     * custom parameter, which afterCreateNewData reads; the fixed app number is stored too and
     * later serves as the default app when item forms are opened.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        //应用编码
        final String appNumber = "recru";
        e.getFormShowParameter().setCustomParam("defaultAppNumber_recru", appNumber);

        DynamicObject scheme = getScheme(appNumber, e.getFormShowParameter());
        if (scheme == null) {
            // Only reached when no single scheme was resolved; the app name is looked up just for
            // the message, and if the app is not found appName stays null, which String.format
            // prints as "null".
            DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", new QFilter[]{new QFilter("number", "=", appNumber)});
            // 查询应用名称
            String appName = null;
            if (bizApp != null) {
                appName = bizApp.getLocaleString("name").getLocaleValue();
            }
            String tip = String.format(ResManager.loadKDString("获取%s应用下初始化方案异常：无可用方案或者有多个可用的方案。", "InitGuideFormPlugin_0", "tsc-recru-formplugin", new Object[0]), appName);
            e.setCancel(true);
            e.setCancelMessage(tip);
        } else {
            e.getFormShowParameter().setCustomParam("initSchemeId", scheme.getPkValue());
        }
    }

    /**
     * Resolves the scheme to show. In preview the caller-supplied initSchemeId is loaded as is,
     * with no enabled check and before record_style is set, so afterCreateNewData falls back to
     * the scheme's default style. Otherwise the user's saved guide record supplies record_style
     * (empty when none exists), and enabled schemes are loaded by the schemenumber parameter or,
     * when that is blank, by app number. A scheme is returned only when exactly one matches: two
     * enabled schemes for the app give null, which preOpenForm turns into a cancelled open.
     */
    private DynamicObject getScheme(String appNumber, FormShowParameter formShowParameter) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("recru_initscheme");
        //预览初始化方案
        Object isPreView = formShowParameter.getCustomParam("preview");
        if (!Objects.isNull(isPreView)) {
            Object initSchemeId = formShowParameter.getCustomParam("initSchemeId");
            return BusinessDataServiceHelper.loadSingle(initSchemeId, dataEntityType);
        }
        //获取最初展示风格
        long curUserId = UserServiceHelper.getCurrentUserId();
        DynamicObject scheme;
        DynamicObject initGuideRecordDb = getInitGuideRecord(appNumber, curUserId);
        String style = initGuideRecordDb != null ? initGuideRecordDb.getString("style") : "";
        formShowParameter.setCustomParam("record_style", style);
        // 获取最初的方案
        QFilter enableFilter = new QFilter("enable", "=", "1");
        String schemeNumber = (String) formShowParameter.getCustomParam("schemenumber");
        // A non-blank schemenumber replaces the app filter entirely; in both cases the enabled
        // condition is combined with it.
        QFilter filter = StringUtils.isBlank(schemeNumber) ? enableFilter.and(new QFilter("bizapp.number", "=", appNumber)) : enableFilter.and(new QFilter("number", "=", schemeNumber));
        //初始化方案
        DynamicObject[] schemes = BusinessDataServiceHelper.load("recru_initscheme", "id,number,name", new QFilter[]{filter}, null, -1);
        if (schemes != null && schemes.length == 1) {
            scheme = schemes[0];
        } else {
            scheme = null;
        }
        return scheme;
    }

    /**
     * Looks up the guide record for this app number and user through the cache; it returns null
     * until pageRelease has saved one for the pair.
     */
    private DynamicObject getInitGuideRecord(String appNumber, long curUserId) {
        QFilter appNumberFilter = new QFilter("bizappnumber", "=", appNumber);
        QFilter userFilter = new QFilter("user", "=", curUserId);
        return BusinessDataServiceHelper.loadSingleFromCache("recru_initguide_record", new QFilter[]{appNumberFilter, userFilter});
    }

    /**
     * Wires this plugin to both entry grids (hyperlinks and row clicks), to the wizard's step
     * changes, and to the clickable icons, labels and the card select button. The control keys
     * registered here are exactly the ones click() branches on; a control added to that method
     * also needs its listener added here.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = (EntryGrid) getView().getControl("inititemsentry");
        entryGrid.addHyperClickListener(this);
        entryGrid.addRowClickListener(this);
        EntryGrid cardEntryGrid = (EntryGrid) getView().getControl("inititementry_card");
        cardEntryGrid.addHyperClickListener(this);
        cardEntryGrid.addRowClickListener(this);
        Wizard wizard = (Wizard) getControl("wizardap");
        wizard.addWizardStepsListener(this);
        Vector cardWhite = (Vector) this.getControl("card_white");
        cardWhite.addClickListener(this);
        Vector listWhite = (Vector) this.getControl("list_white");
        listWhite.addClickListener(this);
        Label urlCardLabel = (Label) getControl("url_icon_card");
        urlCardLabel.addClickListener(this);
        //全选
        Label selectAllLabel = (Label) getControl("allselect");
        selectAllLabel.addClickListener(this);
        //取消全选
        Label unSelectLabel = (Label) getControl("unselect");
        unSelectLabel.addClickListener(this);
        //卡片选中按钮
        Button selectCard = (Button) getControl("select_card");
        selectCard.addClickListener(this);
    }

    /**
     * Fills the new form from the scheme chosen in preOpenForm. Order matters: setProgressCaliber
     * writes the caliber into the page cache before getNotCompleteIndex, setEntrySchedule and
     * setGuideProgress read it, and setItemEntryValues must create the item rows before
     * setEntrySchedule counts them. The modify time stored here is the baseline that
     * schemeWhetherModify compares against for the rest of the page's life, and bizappnumber is
     * what pageRelease uses to save the style.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object initSchemeId = this.getView().getFormShowParameter().getCustomParam("initSchemeId");
        LOG.info("向导方案id为：" + initSchemeId);
        DynamicObject scheme = BusinessDataServiceHelper.loadSingleFromCache("recru_initscheme", new QFilter[]{new QFilter("id", "=", initSchemeId)});
        this.getModel().setValue("initialscheme", scheme);
        String recordStyle = (String) this.getView().getFormShowParameter().getCustomParam("record_style");
        // A saved per-user style wins; a blank one (no guide record, or preview) falls back to the
        // scheme's defaultstyle. Every value other than "list" is later treated as card style.
        String viewStyle = StringUtils.isBlank(recordStyle) ? scheme.getString("defaultstyle") : recordStyle;
        getPageCache().put("defaultstyle", viewStyle);
        // 记录当前方案更改时间
        this.getView().getPageCache().put("schemeFirstModifyTime", String.valueOf(scheme.getDate("modifytime").getTime()));
        //应用编码
        getPageCache().put("bizappnumber", scheme.getDynamicObject("bizapp").getString("number"));
        setProgressCaliber(scheme.getString("defaultcaliber"));
        //初始化任务项列表
        setItemEntryValues(getNotCompleteIndex());
        setEntrySchedule();
        setGuideProgress();
        createComboItems();
    }

    /**
     * Replaces the options of the hasdata combo. The codes "A" (has data), "B" (no data) and ""
     * (empty) are the same values setHasData writes and getMarkValidRowsIds checks, so they must
     * stay in step with those methods.
     */
    private void createComboItems() {
        List<ComboItem> comboItems = new ArrayList<>(16);
        ComboItem comboItem1 = new ComboItem();
        comboItem1.setCaption(new LocaleString(ResManager.loadKDString("有数据", "InitGuideFormPlugin_1", "bos-ext-imsc", new Object[0])));
        comboItem1.setValue("A");
        comboItem1.setImageKey("/icons/pc/label/gyl_ysj_50_20.png");
        comboItems.add(comboItem1);
        ComboItem comboItem2 = new ComboItem();
        comboItem2.setCaption(new LocaleString(ResManager.loadKDString("无数据", "InitGuideFormPlugin_2", "bos-ext-imsc", new Object[0])));
        comboItem2.setValue("B");
        comboItem2.setImageKey("/icons/pc/label/gyl_wsj_50_20.png");
        comboItems.add(comboItem2);
        ComboItem comboItem3 = new ComboItem();
        comboItem3.setCaption(new LocaleString(ResManager.loadKDString("为空", "InitGuideFormPlugin_3", "bos-ext-imsc", new Object[0])));
        comboItem3.setValue("");
        comboItems.add(comboItem3);
        ComboEdit comboEdit = (ComboEdit) getView().getControl("hasdata");
        comboEdit.setComboItems(comboItems);
    }

    /**
     * Maps the scheme's caliber to visibility and a cached code. "C" hides the wizard bar and
     * schedule label, leaving the separate overall and per-step panels visible; every other value
     * hides those panels and shows the bar. "B" is cached as is, and any other non-"C" value, null
     * included, is cached as "A". Elsewhere only "B" changes calculations, switching counts from
     * all enabled items to must-set items.
     */
    private void setProgressCaliber(String defaultCaliber) {
        if ("C".equals(defaultCaliber)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"progressbarap", "schedule"});
            getView().getPageCache().put("defaultcaliber", "C");
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"allprogressflex", "stepprogressflex"});
            this.getView().setVisible(true, new String[]{"progressbarap", "schedule"});
            if ("B".equals(defaultCaliber)) {
                getView().getPageCache().put("defaultcaliber", "B");
            } else {
                getView().getPageCache().put("defaultcaliber", "A");
            }
        }
    }

    /**
     * 设置向导进度条百分比，全部进度条百分比，全部必配项进度条百分比
     */
    private void setGuideProgress() {
        // Computes scheme-wide percentages. In preview every bar and label shows zero without
        // querying. Otherwise mark records for all enabled items are counted, and those whose
        // entry id is also must-set give the must-set count. Each percentage is the ratio rounded
        // half up to two decimals, times 100: 5 finished of 12 gives 0.4166, rounded to 0.42, so
        // 42%. With no must-set items that percentage is 100. The main bar follows the caliber
        // (must-set under "B", overall otherwise), while the two detail bars and labels always
        // show both values.
        ProgressBar barAp = (ProgressBar) getView().getControl("progressbarap");
        ProgressBar allProgress = (ProgressBar) getView().getControl("allprogress");
        ProgressBar allMustProgress = (ProgressBar) getView().getControl("allmustprogress");
        Label allLabel = (Label) getControl("alllabel");
        Label allMustLabel = (Label) getControl("allmustlabel");
        Object preView = getView().getFormShowParameter().getCustomParam("preview");
        if (!Objects.isNull(preView)) {
            barAp.setPercent(0);
            allProgress.setPercent(0);
            allMustProgress.setPercent(0);
            allLabel.setText("0%");
            allMustLabel.setText("0%");
            return;
        }
        // 计算方案的总项 = 必配 + 可选，总数 = 已完成项目总数， 必配总数， 已完成必配项目总数
        Map<String, List<Object>> map = getItemsIdMap();
        List<Object> allItemsId = map.get("allItemsId");
        List<Object> mustItemsId = map.get("mustItemsId");
        QFilter allFilter = new QFilter("initialschemeentryid", "in", allItemsId);
        int mustFnItemsSize = 0;
        // Only the entry id column is fetched: the row count is the finished total, and each row's
        // id is also checked against the must-set list.
        DynamicObjectCollection allFnEntryIds = QueryServiceHelper.query("recru_schememark_record", "initialschemeentryid", allFilter.toArray(), null, -1);
        for (DynamicObject fnEntry : allFnEntryIds) {
            if (mustItemsId.contains(fnEntry.get("initialschemeentryid"))) {
                mustFnItemsSize++;
            }
        }
        BigDecimal allItemsNum = new BigDecimal(allItemsId.size());
        BigDecimal fnItemsNum = new BigDecimal(allFnEntryIds.size());
        BigDecimal allMustItemsNum = new BigDecimal(mustItemsId.size());
        BigDecimal fnMustItemsNum = new BigDecimal(mustFnItemsSize);
        // 计算进度条百分比
        int allPercent = fnItemsNum.divide(allItemsNum, 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100L)).intValue();
        int mustPercent;
        if (!allMustItemsNum.equals(BigDecimal.ZERO)) {
            mustPercent = fnMustItemsNum.divide(allMustItemsNum, 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100L)).intValue();
        } else {
            mustPercent = 100;
        }
        String defaultCaliber = getView().getPageCache().get("defaultcaliber");
        if ("B".equals(defaultCaliber)) {
            barAp.setPercent(mustPercent);
        } else {
            barAp.setPercent(allPercent);
        }
        // 设置进度条百分值
        allProgress.setPercent(allPercent);
        allMustProgress.setPercent(mustPercent);
        // 设置label value
        allLabel.setText(allPercent + "%");
        allMustLabel.setText(mustPercent + "%");
    }

    /**
     * 用于初始化计算向导进度条百分比
     */
    private Map<String, List<Object>> getItemsIdMap() {
        // Collects item ids from every group of a freshly loaded scheme; group-level enabled state
        // is not checked here, only each item's itemenabled flag. An item enters the must-set list
        // only when it is both must-set and enabled. The map is returned with the keys
        // "allItemsId" and "mustItemsId", which setGuideProgress, setWizardStepValue and
        // getNotCompleteIndex read by name.
        DynamicObject scheme = getSchemeForForm();
        DynamicObjectCollection itemGroups = scheme.getDynamicObjectCollection("itemgroup");
        Map<String, List<Object>> map = new HashMap<>(2);
        // 方案中全部的任务项
        List<Object> allItemsId = new ArrayList<>(8);
        // 方案中的全部必配项
        List<Object> mustItemsId = new ArrayList<>(8);
        for (DynamicObject itemGroup : itemGroups) {
            DynamicObjectCollection schemeItems = itemGroup.getDynamicObjectCollection("recru_initentry_items");
            //找必配项
            for (DynamicObject item : schemeItems) {
                if (Boolean.TRUE.equals(item.getBoolean("initconfigmustset")) && Boolean.TRUE.equals(item.getBoolean("itemenabled"))) {
                    mustItemsId.add(item.get("id"));
                }
            }
            //过滤掉禁用的任务项
            allItemsId.addAll(schemeItems.stream().filter(entry -> entry.getBoolean("itemenabled")).map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        map.put("allItemsId", allItemsId);
        map.put("mustItemsId", mustItemsId);
        return map;
    }

    /**
     * Builds the wizard steps and picks the current one. Each enabled group becomes a step, and
     * its status compares the number of mark records among its counted items with how many items
     * are counted: all marked gives finish, none gives wait, some gives process. The first step
     * that is not finished becomes current; if all are finished the last step does, and in preview
     * step 0. A step index already in the page cache overrides that choice, clamped to the last
     * step, so refreshing keeps the user on the step they were viewing.
     */
    private void setWizardStepValue() {
        Wizard wizardAp = (Wizard) getControl("wizardap");
        //初始化向导风格，为了显示完成和暂无数据的信息
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty("wizardap", "visualStyle", 1);
        // 初始化数据
        DynamicObject scheme = getSchemeForForm();
        DynamicObjectCollection itemGroups = scheme.getDynamicObjectCollection("itemgroup");
        // 过滤禁用的分组
        InitConfigUtils.removeDisEnableItemGroup(itemGroups);
        // 记录数
        Map<String, List<Object>> map = getItemsIdMap();
        String defaultCaliber = getView().getPageCache().get("defaultcaliber");
        List<Object> itemsId;
        List<List<Object>> itemEntryIdsList;
        // Caliber "B" counts only must-set items, so a group whose single must-set item is marked
        // shows as finished even while its optional items are unmarked.
        if ("B".equals(defaultCaliber)) {
            itemsId = map.get("mustItemsId");
            itemEntryIdsList = buildItemEntryIdsList(scheme, true);
        } else {
            itemsId = map.get("allItemsId");
            itemEntryIdsList = buildItemEntryIdsList(scheme, false);
        }
        // 获取方案的全部任务项标记记录
        QFilter qFilters = new QFilter("id", "is not null", " ");
        qFilters.and(new QFilter("initialschemeentryid", "in", itemsId));
        DynamicObjectCollection allRecords = QueryServiceHelper.query("recru_schememark_record", "id, initialschemeentryid", qFilters.toArray());

        // <步骤,数量>
        Map<Integer, Integer> countMap = getItemGroupCompItemsMap(itemEntryIdsList, allRecords);
        // 设置向导步骤状态值
        List<StepsOption> stepsOptionList = new ArrayList<>(10);
        //预览初始化方案
        Object preView = getView().getFormShowParameter().getCustomParam("preview");
        Map<Integer, String> statusMapping = new HashMap<>(8);
        int tempIndex = 0;
        int currentIndex = -1;
        // tempIndex advances only for non-preview groups, staying aligned with the per-group lists
        // in itemEntryIdsList and the countMap keys, which follow the same group order.
        for (DynamicObject oneStep : itemGroups) {
            StepsOption stepsOption = new StepsOption();
            // 任务分组名称
            String stepName = oneStep.getLocaleString("stepname").getLocaleValue();
            stepsOption.setTitle(new LocaleString(stepName));
            if (!Objects.isNull(preView)) {
                stepsOptionList.add(stepsOption);
                continue;
            }

            //任务项数量
            List<Object> itemsList = itemEntryIdsList.get(tempIndex);
            Integer completeCount = countMap.get(tempIndex);
            String stepStatus;
            // completeCount is unboxed for the comparison: a group with three counted items and
            // three records is finished. A group with nothing counted (size 0, count 0) also lands
            // here, so under caliber "B" a group without must-set items shows as finished.
            if (completeCount == itemsList.size()) {
                stepStatus = "finish";
            } else if (completeCount == 0) {
                stepStatus = "wait";
                currentIndex = currentIndex == -1 ? tempIndex : currentIndex;
            } else {
                stepStatus = "process";
                currentIndex = currentIndex == -1 ? tempIndex : currentIndex;
            }
            stepsOption.setStatus(stepStatus);
            statusMapping.put(tempIndex, stepStatus);
            tempIndex++;
            stepsOptionList.add(stepsOption);
        }
        //设置步骤条的标题和状态
        sendRequestToView(stepsOptionList);
        //设置当前步骤和进度条
        Map<String, Object> currentStepMap = new HashMap<>(2);
        // -1 at this point means every step finished, so the last step is shown as current. With
        // no steps at all the result stays -1, which the status choice below reports as finish.
        currentIndex = currentIndex == -1 ? stepsOptionList.size() - 1 : currentIndex;
        if (!Objects.isNull(preView)) {
            currentIndex = 0;
        }
        // The cached index is written by earlier runs of this method and by update(), and takes
        // precedence over the computed step: a cached "5" with three steps becomes 2, while "1" is
        // used as is.
        String stepCurrentIndex = getView().getPageCache().get("stepCurrentIndex");
        if (stepCurrentIndex != null) {
            //将最后的步骤也定位为当前
            if (Integer.parseInt(stepCurrentIndex) >= stepsOptionList.size()) {
                currentIndex = stepsOptionList.size() - 1;
            } else {
                currentIndex = Integer.parseInt(stepCurrentIndex);
            }
        }
        getView().getPageCache().put("stepCurrentIndex", String.valueOf(currentIndex));
        currentStepMap.put("currentStep", currentIndex);
        if (currentIndex == -1) {
            currentStepMap.put("currentStatus", "finish");
        } else {
            // In preview statusMapping stays empty, so the current status sent is null.
            currentStepMap.put("currentStatus", statusMapping.get(currentIndex));
        }
        wizardAp.setWizardCurrentStep(currentStepMap);
    }

    /**
     * Returns one id list per group, in the scheme's group order, so index i matches step i and
     * countMap key i. With isMustSet only items that are both must-set and enabled are kept;
     * otherwise all enabled items. For a group with items A (must-set, enabled), B (enabled) and C
     * (must-set, disabled), the result is [A] with isMustSet and [A, B] without.
     */
    private List<List<Object>> buildItemEntryIdsList(DynamicObject scheme, boolean isMustSet) {
        List<List<Object>> itemEntryIdsList = new ArrayList<>(10);
        //任务项
        DynamicObjectCollection itemGroups = scheme.getDynamicObjectCollection("itemgroup");
        for (DynamicObject itemGroup : itemGroups) {
            DynamicObjectCollection taskItems = itemGroup.getDynamicObjectCollection("recru_initentry_items");
            List<Object> itemEntryIds;
            //过滤禁用的任务项
            if (isMustSet) {
                itemEntryIds = taskItems.stream().filter(item -> item.getBoolean("initconfigmustset")).filter(item -> item.getBoolean("itemenabled")).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            } else {
                itemEntryIds = taskItems.stream().filter(item -> item.getBoolean("itemenabled")).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            }
            itemEntryIdsList.add(itemEntryIds);
        }
        return itemEntryIdsList;
    }

    /**
     * For each step index counts the mark records whose entry id appears in that step's list. With
     * step lists [[11, 12], [13]] and records for entries 12 and 13 the result is {0=1, 1=1}.
     * Every record is checked against every list in memory. The id is read as a Long, so it
     * matches list entries only when those primary keys are held as Long too.
     */
    private Map<Integer, Integer> getItemGroupCompItemsMap(List<List<Object>> itemEntryIdsList, DynamicObjectCollection allRecords) {
        Map<Integer, Integer> countMap = new HashMap<>(2);
        for (int i = 0; i < itemEntryIdsList.size(); i++) {
            List<Object> oneStepIdList = itemEntryIdsList.get(i);
            int count = 0;
            for (DynamicObject allRecord : allRecords) {
                Long entryId = allRecord.getLong("initialschemeentryid");
                if (oneStepIdList.contains(entryId)) {
                    count++;
                }
            }
            countMap.put(i, count);
        }
        return countMap;
    }

    /**
     * 向视图发送wizard设置步骤状态条和状态
     */
    private void sendRequestToView(List<StepsOption> stepsOptionList) {
        // Sends every step's title and status to the client in a single control call; the status
        // key is left out when null, which is the case for every step built in preview.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod("wizardap", "setWizardStepsOptions", stepsOptionList.stream()
                .map((stepsOption) -> {
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("title", stepsOption.getTitle());
                    if (stepsOption.getStatus() != null) {
                        map.put("status", stepsOption.getStatus());
                    }
                    return map;
                }).collect(Collectors.toList()));
    }

    /**
     * Shows one group's items in both the list grid and the card entry. An index of -1 or past the
     * end falls back to the last enabled group: with four groups, -1 and 7 both show group 3. Both
     * entries are cleared and refilled in the same order, so row i is the same item in each;
     * click, hyperLinkClick and afterDoOperation rely on this when they read list-entry fields
     * with a card row index. After values and data flags are set, completion comes either from
     * preview defaults or from the items' mark records.
     */
    private void setItemEntryValues(int rowIndex) {
        DynamicObject scheme = getSchemeForForm();
        DynamicObjectCollection itemGroup = scheme.getDynamicObjectCollection("itemgroup");
        // 过滤禁用的分组
        InitConfigUtils.removeDisEnableItemGroup(itemGroup);

        // 表示配置未全部完成展示下一个步骤的配置项信息，或者最后一个初始化分组
        int index = (rowIndex != -1 && rowIndex < itemGroup.size()) ? rowIndex : itemGroup.size() - 1;
        DynamicObject selectWizard = itemGroup.get(index);
        DynamicObjectCollection taskItems = selectWizard.getDynamicObjectCollection("recru_initentry_items");
        // 过滤禁用的任务项
        InitConfigUtils.removeDisEnableTaskItem(taskItems);
        // Clearing first matters because the fill methods use the row indexes returned by
        // batchCreateNewEntryRow to index taskItems, which only lines up when both entries start
        // empty.
        getModel().deleteEntryData("inititemsentry");
        getModel().deleteEntryData("inititementry_card");
        setListEntryValue(taskItems);
        setCardEntryValue(taskItems);
        setHasData(taskItems);
        //预览
        Object isPreView = getView().getFormShowParameter().getCustomParam("preview");
        CardEntry cardEntry = getView().getControl("inititementry_card");
        if (isPreView != null) {
            for (int i = 0; i < taskItems.size(); i++) {
                this.getModel().setValue("completestatus", "B", i);
                cardEntry.setChildVisible(false, i, new String[]{"finish_card"});
                cardEntry.setChildVisible(true, i, new String[]{"unfinish_card"});
                this.getModel().setValue("completeduser", null, i);
                this.getModel().setValue("completedtime", null, i);
            }
        } else {
            // 查询每个列表项的完成者、完成时间、是否完成
            List<Object> itemEntryIds = new ArrayList<>(10);
            taskItems.forEach(schemeItem -> itemEntryIds.add(schemeItem.getPkValue()));
            QFilter qFilter = new QFilter("initialschemeentryid", "in", itemEntryIds);
            DynamicObject[] existUnit = BusinessDataServiceHelper.load("recru_schememark_record", "completeduser,completedtime,initialschemeentryid", qFilter.toArray());
            Map<Object, DynamicObject> entryIdDyMap = new HashMap<>(8);
            // Keys the mark records by entry id; if one item has several records the last one
            // loaded wins.
            Arrays.stream(existUnit).forEach(record -> entryIdDyMap.put(record.getLong("initialschemeentryid_id"), record));

            AbstractGrid grid = (AbstractGrid) this.getView().getControl("inititemsentry");
            List<CellStyle> cellStyleList = new ArrayList<>(10);
            // A found record sets completestatus to "A", swaps the card badge to finished and
            // fills the completing user and time; without one the unfinished badge is shown and
            // completestatus is left as it is. Every row gets a colour style for completestatus,
            // green when a record exists.
            for (int i = 0; i < taskItems.size(); i++) {
                DynamicObject schemeItem = taskItems.get(i);
                DynamicObject progressUnit = entryIdDyMap.get(schemeItem.getPkValue());
                if (progressUnit != null) {
                    this.getModel().setValue("completestatus", "A", i);
                    cardEntry.setChildVisible(false, i, new String[]{"unfinish_card"});
                    cardEntry.setChildVisible(true, i, new String[]{"finish_card"});
                    this.getModel().setValue("completeduser", progressUnit.get("completeduser"), i);
                    this.getModel().setValue("completedtime", progressUnit.get("completedtime"), i);
                } else {
                    cardEntry.setChildVisible(false, i, new String[]{"finish_card"});
                    cardEntry.setChildVisible(true, i, new String[]{"unfinish_card"});
                }
                cellStyleList.add(this.setCellColor("completestatus", i, progressUnit != null));
            }
            grid.setCellStyle(cellStyleList);
        }
    }

    /**
     * Fills the new card rows, taking the item at the same index as each returned row number. Each
     * card starts showing the unselect button, and the link icon only appears when the item has a
     * non-blank config url; click() opens that url through the aligned list row.
     */
    private void setCardEntryValue(DynamicObjectCollection schemeItems) {
        int[] subEntryRows = this.getModel().batchCreateNewEntryRow("inititementry_card", schemeItems.size());
        for (int subEntryRow : subEntryRows) {
            DynamicObject schemeItem = schemeItems.get(subEntryRow);
            this.getModel().setValue("itemname_card", schemeItem.getLocaleString("itemname"), subEntryRow);
            DynamicObject item = schemeItem.getDynamicObject("inititem");
            setEntryItemCaptionValue(schemeItem, subEntryRow, item, "inititems_card");
            this.getModel().setValue("mustset_card", schemeItem.get("initconfigmustset"), subEntryRow);
            this.getModel().setValue("description_card", schemeItem.getLocaleString("initconfigdescription"), subEntryRow);
            CardEntry cardEntry = (CardEntry) this.getView().getControl("inititementry_card");
            cardEntry.setChildVisible(false, subEntryRow, new String[]{"select_card"});
            cardEntry.setChildVisible(true, subEntryRow, new String[]{"unselect_card"});
            String entryUrl = schemeItem.getString("initconfigurl");
            cardEntry.setChildVisible(StringUtils.isNotBlank(entryUrl), subEntryRow, new String[]{"url_icon_card"});
        }
    }

    /**
     * Fills the new list rows. itementryid holds the scheme entry id that getSelectRowsItemIds
     * later passes to InitConfigService for marking, pageparam feeds openInitItemForm, and
     * actualurl is written only for a non-blank url, which hideConfigUrlAp reads to hide the
     * configurl action on rows without one.
     */
    private void setListEntryValue(DynamicObjectCollection schemeItems) {
        int[] subEntryRows = this.getModel().batchCreateNewEntryRow("inititemsentry", schemeItems.size());
        for (int subEntryRow : subEntryRows) {
            DynamicObject schemeItem = schemeItems.get(subEntryRow);
            long itemId = schemeItem.getLong("id");
            this.getModel().setValue("itementryid", itemId, subEntryRow);
            this.getModel().setValue("itemname", schemeItem.getLocaleString("itemname"), subEntryRow);
            DynamicObject item = schemeItem.getDynamicObject("inititem");
            if (item != null) {
                this.getModel().setValue("inititem_id", item.get("id"), subEntryRow);
            }

            this.getModel().setValue("inititem", item, subEntryRow);
            String pageParam = schemeItem.getString("pageparam");
            this.getModel().setValue("pageparam", pageParam, subEntryRow);
            setEntryItemCaptionValue(schemeItem, subEntryRow, item, "inititemname");
            this.getModel().setValue("mustset", schemeItem.get("initconfigmustset"), subEntryRow);
            this.getModel().setValue("initconfigdescription", schemeItem.getLocaleString("initconfigdescription"), subEntryRow);
            String entryUrl = schemeItem.getString("initconfigurl");
            if (StringUtils.isNotBlank(entryUrl)) {
                this.getModel().setValue("actualurl", entryUrl, subEntryRow);
            }

        }
    }

    /**
     * Uses the item's own localized name unless the scheme row supplies a non-blank
     * inititemcaption, which then wins. Without a linked item nothing is written, so the field
     * keeps its value (empty on a newly created row).
     */
    private void setEntryItemCaptionValue(DynamicObject schemeItem, int subEntryRow, DynamicObject item, String fieldName) {
        if (item != null) {
            String itemName = item.getLocaleString("name").getLocaleValue();
            OrmLocaleValue initItemCaption = (OrmLocaleValue) schemeItem.get("inititemcaption");
            if (initItemCaption != null && StringUtils.isNotBlank(initItemCaption.getLocaleValue())) {
                itemName = initItemCaption.getLocaleValue();
            }

            this.getModel().setValue(fieldName, itemName, subEntryRow);
        }
    }

    /**
     * 查询任务项没有完成且未禁用的索引
     */
    private int getNotCompleteIndex() {
        // Finds the group to open first. In preview it returns the first group holding any enabled
        // item without looking at mark records; if there is none it falls through to the normal
        // calculation. Otherwise per-group counts are built as in setWizardStepValue, and the
        // first key met while iterating countMap whose completed count is below its item count is
        // returned: counts {0=2, 1=0} with sizes [2, 3] give 1. When every group is complete the
        // result is -1.
        Object preView = getView().getFormShowParameter().getCustomParam("preview");
        DynamicObject scheme = getSchemeForForm();
        DynamicObjectCollection itemGroups = scheme.getDynamicObjectCollection("itemgroup");
        //预览初始化方案
        if (!Objects.isNull(preView)) {
            for (int i = 0; i < itemGroups.size(); i++) {
                DynamicObject itemGroup = itemGroups.get(i);
                DynamicObjectCollection itemsRows = itemGroup.getDynamicObjectCollection("recru_initentry_items");
                for (DynamicObject itemsRow : itemsRows) {
                    boolean itemEnabled = itemsRow.getBoolean("itemenabled");
                    if (itemEnabled) {
                        return i;
                    }
                }
            }
        }
        // 过滤禁用的分组
        InitConfigUtils.removeDisEnableItemGroup(itemGroups);
        // 记录数
        Map<String, List<Object>> map = getItemsIdMap();
        String defaultCaliber = getView().getPageCache().get("defaultcaliber");
        List<Object> itemsId;
        List<List<Object>> itemEntryIdsList;
        if ("B".equals(defaultCaliber)) {
            itemsId = map.get("mustItemsId");
            itemEntryIdsList = buildItemEntryIdsList(scheme, true);
        } else {
            itemsId = map.get("allItemsId");
            itemEntryIdsList = buildItemEntryIdsList(scheme, false);
        }
        // 获取方案的全部任务项标记记录
        QFilter qFilters = new QFilter("id", "is not null", " ");
        qFilters.and(new QFilter("initialschemeentryid", "in", itemsId));
        DynamicObjectCollection allRecords = QueryServiceHelper.query("recru_schememark_record", "id, initialschemeentryid", qFilters.toArray());
        // <步骤,数量>
        Map<Integer, Integer> countMap = getItemGroupCompItemsMap(itemEntryIdsList, allRecords);
        for (Map.Entry<Integer, Integer> countEntry : countMap.entrySet()) {
            Integer key = countEntry.getKey();
            Integer value = countEntry.getValue();
            if (value < itemEntryIdsList.get(key).size()) {
                return key;
            }
        }
        // 返回-1表示都已经完成
        return -1;
    }

    /**
     * Decides per item row whether its target entity has data. The entity is the item's number for
     * bill or base form models, replaced by a non-blank queryentity from the row's JSON settings;
     * that JSON can also disable the check, request a microservice lookup or supply a filter
     * condition. No entity, or the check turned off, clears hasdata and hides both card tags; an
     * entity without an alias is set to "B" without querying; otherwise the lookup's answer sets
     * "A" or "B" with a colour style. A failed lookup clears the value, and when the address does
     * not match nothing is set.
     */
    private void setHasData(DynamicObjectCollection schemeItems) {
        CardEntry cardEntry = (CardEntry) getView().getControl("inititementry_card");
        AbstractGrid grid = (AbstractGrid) getView().getControl("inititemsentry");
        List<CellStyle> csList = new ArrayList<>(10);
        for (int subEntryRow = 0; subEntryRow < schemeItems.size(); subEntryRow++) {
            // 获取任务项中的配置数据
            DynamicObject schemeItemRow = schemeItems.get(subEntryRow);
            // 初始化任务项
            DynamicObject item = schemeItemRow.getDynamicObject("inititem");
            // 数据准备
            String dataJudgeBasis = schemeItemRow.getString("datajudgebasisdesc_tag");
            String queryEntity = "";
            String filterCon = "";
            boolean isQueryHasData = true;
            Boolean customizeConfig = null;
            String interfaceConfig = "";
            if (item != null) {
                String modelType = item.getString("modeltype");
                if (StringUtils.equals("BillFormModel", modelType) || StringUtils.equals("BaseFormModel", modelType)) {
                    queryEntity = item.getString("number");
                }
            }
            if (StringUtils.isNotBlank(dataJudgeBasis)) {
                JSONObject paramJson = JSONObject.parseObject(dataJudgeBasis);
                // 是否查询 实体有无数据
                Boolean isQueryHasDataJson = paramJson.getBoolean("isqueryinititemhasdata");
                // 是否查询 实体有无数据
                isQueryHasData = isQueryHasDataJson == null || isQueryHasDataJson;
                // 查询实体标识
                String queryEntityJson = paramJson.getString("queryentity");
                if (StringUtils.isNotBlank(queryEntityJson)) {
                    queryEntity = queryEntityJson;
                }
                customizeConfig = paramJson.getBoolean("customizeconfig");
                interfaceConfig = paramJson.getString("interfaceconfig");
                filterCon = paramJson.getString("filtercondition");
            }
            if (StringUtils.isBlank(queryEntity) || !isQueryHasData) {
                getModel().setValue("hasdata", null, subEntryRow);
                cardEntry.setChildVisible(false, subEntryRow, new String[]{"hasdata_card", "notdata_card"});
                continue;
            }
            // The configured number names a form; its entity type id yields the entity actually
            // queried, and queryEntity is replaced by that entity's name for both the service call
            // and the exists query.
            String realEntityId = FormMetadataCache.getFormConfig(queryEntity).getEntityTypeId();
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(realEntityId);
            queryEntity = entityType.getName();
            if (StringUtils.isBlank(entityType.getAlias())) {
                getModel().setValue("hasdata", "B", subEntryRow);
                cardEntry.setChildVisible(false, subEntryRow, new String[]{"hasdata_card"});
                continue;
            }
            List<QFilter> qFilterList = new ArrayList<>();
            Boolean exists = null;
            if (Boolean.TRUE.equals(customizeConfig)) {
                LOG.info("自定义微服务字符串信息：{}", interfaceConfig);
                Matcher matcher = PATTERN.matcher(interfaceConfig);
                if (matcher.find()) {
                    // The four captured segments are used positionally, so the address must list
                    // cloud id, app id, service name and method in that order.
                    String[] parts = matcher.group(1).split("\\.");
                    String cloudId = parts[0];
                    String appId = parts[1];
                    String serverName = parts[2];
                    String method = parts[3];
                    try {
                        // The service receives the entity name and its result is cast to Boolean;
                        // a non-Boolean result fails that cast inside the try, so like any other
                        // exception it clears the row's value and hides both card tags.
                        exists = (Boolean) DispatchServiceHelper.invokeBizService(cloudId, appId, serverName, method, new Object[]{queryEntity});
                    } catch (Exception ex) {
                        getModel().setValue("hasdata", null, subEntryRow);
                        cardEntry.setChildVisible(false, subEntryRow, new String[]{"hasdata_card", "notdata_card"});
                        LOG.error("通过微服务查询是否有数据出错" + ex.getMessage(), ex);
                    }
                }
            } else {
                // The stored filter is JSON for a FilterCondition; it is converted into a QFilter
                // against the resolved entity type. Without one, exists succeeds as soon as the
                // entity has any row at all.
                FilterCondition filterCondition = null;
                if (StringUtils.isNotBlank(filterCon)) {
                    filterCondition = SerializationUtils.fromJsonString(filterCon, FilterCondition.class);
                }
                if (filterCondition != null) {
                    FilterBuilder filterBuilder = new FilterBuilder(entityType, filterCondition);
                    filterBuilder.buildFilter();
                    qFilterList.add(filterBuilder.getQFilter());
                }
                exists = QueryServiceHelper.exists(queryEntity, qFilterList.toArray(new QFilter[0]));
            }
            // 根据查询结果将值设置到对应字段上
            if (exists != null) {
                String hasData = Boolean.TRUE.equals(exists) ? "A" : "B";
                getModel().setValue("hasdata", hasData, subEntryRow);
                csList.add(setCellColor("hasdata", subEntryRow, exists));
                if (Boolean.TRUE.equals(exists)) {
                    cardEntry.setChildVisible(false, subEntryRow, new String[]{"notdata_card"});
                } else {
                    cardEntry.setChildVisible(false, subEntryRow, new String[]{"hasdata_card"});
                }
            }
        }
        grid.setCellStyle(csList);
    }

    /**
     * Builds the style for one cell; only Boolean.TRUE gives the green colour, while false and
     * null both give orange.
     */
    private CellStyle setCellColor(String fieldKey, int subEntryRow, Boolean exists) {
        CellStyle cs = new CellStyle();
        if (Boolean.TRUE.equals(exists)) {
            cs.setForeColor(COLOR_GREEN);
        } else {
            cs.setForeColor(COLOR_ORANGE);
        }
        cs.setFieldKey(fieldKey);
        cs.setRow(subEntryRow);
        return cs;
    }

    /**
     * Hiding runs before binding, against the rows already in the list entry at that point.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        hideConfigUrlAp();
    }

    /**
     * After binding: builds the wizard steps (which also caches the current step index that
     * refresh and update later rely on), applies the list or card style, resets the selection
     * count to zero, shows the number of rows of the displayed group as the total, and leaves only
     * the select-all label visible.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setWizardStepValue();
        setListOrCardHide();
        setSelectCount(0);
        Label total = (Label) getView().getControl("total");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("inititemsentry");
        total.setText(String.valueOf(entryEntity.size()));
        getView().setVisible(Boolean.FALSE, new String[]{"unselect"});
    }

    /**
     * Walks the list rows and hides the configurl action in the operation column for each row
     * without an actualurl, so only items with a configured url can be opened; index counts rows
     * in entry order.
     */
    private void hideConfigUrlAp() {
        EntryGrid itemsGrid = (EntryGrid) this.getControl("inititemsentry");
        List<String> opeIds = new ArrayList<>();
        opeIds.add("configurl");
        DynamicObjectCollection itemsEntry = this.getModel().getEntryEntity("inititemsentry");
        int index = 0;

        for (DynamicObject row : itemsEntry) {
            String actualUrl = row.getString("actualurl");
            if (StringUtils.isBlank(actualUrl)) {
                itemsGrid.hideOperateItems("operationcolumn", index, opeIds);
            }

            ++index;
        }

    }

    private void setSelectCount(int selectCount) {
        Label label = this.getView().getControl("select");
        label.setText(String.valueOf(selectCount));
    }

    /**
     * Selection is read from the grid of the current style rather than from the clicked control.
     * When fewer rows are selected than exist the select-all label shows, otherwise the unselect
     * label does. The count label updates for both grids, and for the card entry the per-card
     * select and unselect buttons are refreshed too.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid entryGrid = (EntryGrid) evt.getSource();
        int[] entrySelectRows = this.getEntryGrid().getSelectRows();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("inititementry_card");
        this.setSelectLabelVisible(entrySelectRows.length < entryEntity.size() ? Boolean.TRUE : Boolean.FALSE);
        if (StringUtils.equals("inititemsentry", entryGrid.getKey())) {
            this.setSelectCount(entrySelectRows.length);
        } else if (StringUtils.equals("inititementry_card", entryGrid.getKey())) {
            this.setCardEntrySelectRows(entrySelectRows);
        }

    }

    /**
     * Shows the select button on selected cards and the unselect button on every other card. With
     * four cards and selection [0, 2], cards 0 and 2 show select_card and cards 1 and 3 show
     * unselect_card.
     */
    private void setCardEntrySelectRows(int[] entrySelectRows) {
        this.setSelectCount(entrySelectRows.length);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("inititementry_card");
        CardEntry cardEntry = (CardEntry) this.getView().getControl("inititementry_card");

        for (int rowIndex : entrySelectRows) {
            cardEntry.setChildVisible(false, rowIndex, new String[]{"unselect_card"});
            cardEntry.setChildVisible(true, rowIndex, new String[]{"select_card"});
        }

        List<Integer> arrList = Arrays.stream(entrySelectRows).boxed().collect(Collectors.toList());
        List<Integer> unselect = IntStream.range(0, entryEntity.size()).filter((row) -> {
            return !arrList.contains(row);
        }).boxed().collect(Collectors.toList());

        for (Integer rowIndex : unselect) {
            cardEntry.setChildVisible(true, rowIndex, new String[]{"unselect_card"});
            cardEntry.setChildVisible(false, rowIndex, new String[]{"select_card"});
        }

    }

    /**
     * "list" shows the list grid with list_blue and card_white; any other value shows the card
     * entry with card_blue and list_white. Clicking the visible white icon is what switches styles
     * in click().
     */
    private void setListOrCardHide() {
        String defaultStyle = this.getView().getPageCache().get("defaultstyle");
        if ("list".equals(defaultStyle)) {
            this.getView().setVisible(true, new String[]{"list_blue", "card_white", "inititemsentry"});
            this.getView().setVisible(false, new String[]{"list_white", "card_blue", "inititementry_card"});
        } else {
            this.getView().setVisible(true, new String[]{"list_white", "card_blue", "inititementry_card"});
            this.getView().setVisible(false, new String[]{"list_blue", "card_white", "inititemsentry"});
        }

    }

    /**
     * Loads the scheme again from its primary key on every call instead of using the model's
     * object; schemeWhetherModify depends on this reload to compare the stored modify time with
     * the one captured at load.
     */
    private DynamicObject getSchemeForForm() {
        DynamicObject value = (DynamicObject) this.getModel().getValue("initialscheme");
        Object pk = value.getPkValue();
        return BusinessDataServiceHelper.loadSingle(pk, "recru_initscheme");
    }

    /**
     * Computes percentages for the rows of the displayed group from their completestatus and
     * mustset values. With no rows it returns 0 immediately and leaves the bars untouched.
     * Example: four rows, three marked "A", two must-set of which one is marked give 75% overall
     * and 50% must-set; with no must-set rows the latter is 100. The schedule label and the return
     * value follow the caliber: must-set under "B", overall otherwise.
     */
    private int setEntrySchedule() {
        DynamicObjectCollection subEntryData = this.getModel().getDataEntity(true).getDynamicObjectCollection("inititemsentry");
        ProgressBar stepProgress = (ProgressBar) this.getView().getControl("stepprogress");
        ProgressBar stepMustProgress = (ProgressBar) getView().getControl("stepmustprogress");
        Label stepLabel = (Label) getControl("steplabel");
        Label stepMustLabel = (Label) getControl("stepmustlabel");
        Label schedule = (Label) getView().getControl("schedule");

        int allNum = subEntryData.size();
        int allMustNum = 0;
        int fnNum = 0;
        int fnMustNum = 0;

        LOG.info("当前步骤总条数 {}", allNum);
        if (allNum == 0) {
            return allNum;
        }

        for (DynamicObject subEntryDatum : subEntryData) {
            String isComplete = subEntryDatum.getString("completestatus");
            boolean isMust = subEntryDatum.getBoolean("mustset");

            if (StringUtils.equals(isComplete, "A")) {
                fnNum++;
            }

            if (isMust) {
                if (StringUtils.equals(isComplete, "A")) {
                    fnMustNum++;
                }

                allMustNum++;
            }

        }

        LOG.info("当前步骤完成条数 {}", fnNum);

        BigDecimal allNumBig = new BigDecimal(allNum);
        BigDecimal fnNumBig = new BigDecimal(fnNum);
        BigDecimal allMustNumBig = new BigDecimal(allMustNum);
        BigDecimal fnMustNumBig = new BigDecimal(fnMustNum);
        int percent = fnNumBig.divide(allNumBig, 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100L)).intValue();
        int mustPercent;
        if (!allMustNumBig.equals(BigDecimal.ZERO)) {
            mustPercent = fnMustNumBig.divide(allMustNumBig, 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100L)).intValue();
        } else {
            mustPercent = 100;
        }

        stepProgress.setPercent(percent);
        stepMustProgress.setPercent(mustPercent);
        stepLabel.setText(percent + "%");
        stepMustLabel.setText(mustPercent + "%");
        String defaultCaliber = this.getView().getPageCache().get("defaultcaliber");
        if ("B".equals(defaultCaliber)) {
            schedule.setText(mustPercent + "%");
            return mustPercent;
        } else {
            schedule.setText(percent + "%");
            return percent;
        }
    }

    /**
     * Dispatches on the key of the control that was clicked; keys not handled here are ignored
     * after the parent's handling.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Switching to card style also clears selection visuals: the count returns to zero and
        // every card shows its unselect button.
        if (StringUtils.equals(key, "card_white")) {
            getView().getPageCache().put("defaultstyle", "card");
            setListOrCardHide();
            setSelectCount(0);
            // 清空
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("inititementry_card");
            int[] select = IntStream.range(0, entryEntity.size()).toArray();
            CardEntry cardEntry = (CardEntry) getView().getControl("inititementry_card");
            for (int rowIndex : select) {
                cardEntry.setChildVisible(false, rowIndex, new String[]{"select_card"});
                cardEntry.setChildVisible(true, rowIndex, new String[]{"unselect_card"});
            }
        } else if (StringUtils.equals(key, "list_white")) {
            getView().getPageCache().put("defaultstyle", "list");
            setListOrCardHide();
            setSelectCount(0);
            // Switching to list style clears the list grid's selection; getEntryGrid already
            // returns the list grid because the style was cached first.
            getEntryGrid().selectRows(new int[0], 0);
        } else if (StringUtils.equals(key, "url_icon_card")) {
            // The icon sits inside a card, so the card's focus row picks the item, and its url is
            // read from the list entry at the same index, relying on the aligned row order.
            int cardEntryFocusRow = getCardEntryFocusRow();
            String actualUrl = (String) this.getModel().getValue("actualurl", cardEntryFocusRow);
            if (StringUtils.isNotBlank(actualUrl)) {
                this.getView().openUrl(actualUrl);
            }
        } else if (StringUtils.equals(key, "allselect")) {
            EntryGrid entryGrid = getEntryGrid();
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("inititemsentry");
            int[] select = IntStream.range(0, entryEntity.size()).toArray();
            entryGrid.selectRows(select, 0);
            setSelectCount(entryEntity.size());
            setSelectLabelVisible(Boolean.FALSE);
        } else if (StringUtils.equals(key, "unselect")) {
            EntryGrid entryGrid = getEntryGrid();
            entryGrid.selectRows(new int[0], 0);
            setSelectCount(0);
            if (entryGrid instanceof CardEntry) {
                setCardEntrySelectRows(new int[0]);
            }

            setSelectLabelVisible(Boolean.TRUE);
        } else if (StringUtils.equals(key, "select_card")) {
            int[] entrySelectRows = getEntryGrid().getSelectRows();
            int focusRow = getEntryGrid().getEntryState().getFocusRow();
            List<Integer> rowList = Arrays.stream(entrySelectRows).boxed().filter((row) -> {
                return row != focusRow;
            }).collect(Collectors.toList());
            int[] newSelectRows = rowList.stream().mapToInt(Integer::intValue).toArray();
            getEntryGrid().selectRows(newSelectRows, 0);
            setSelectLabelVisible(Boolean.TRUE);
            setCardEntrySelectRows(newSelectRows);
        }
    }

    /**
     * Keeps exactly one of the two labels visible: true shows select-all and hides unselect, false
     * the reverse.
     */
    private void setSelectLabelVisible(Boolean isShow) {
        getView().setVisible(isShow, new String[]{"allselect"});
        getView().setVisible(!isShow, new String[]{"unselect"});
    }

    /**
     * "list" picks the list grid; any other value, including a missing one, picks the card entry.
     */
    private EntryGrid getEntryGrid() {
        String style = getView().getPageCache().get("defaultstyle");
        EntryGrid entryGrid;
        if (StringUtils.equals(style, "list")) {
            entryGrid = getView().getControl("inititemsentry");
        } else {
            entryGrid = getView().getControl("inititementry_card");
        }

        return entryGrid;
    }

    /**
     * Only the two marking operations are checked; cancelling them here stops the operation, so
     * afterDoOperation then sees no success for them.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String key = source.getOperateKey();
        // 操作校验
        switch (key) {
            case "markcomplete":
            case "markuncomplete":
                if (!validate()) {
                    args.setCancel(true);
                }
                break;
        }

    }

    /**
     * The modification check comes first: a changed scheme shows a confirm whose "closePage"
     * callback closes the page in confirmCallBack. Otherwise at least one row must be selected in
     * the grid of the current style.
     */
    private boolean validate() {
        boolean isModify = schemeWhetherModify();
        if (isModify) {
            getView().showConfirm(ResManager.loadKDString("初始化方案已发生更改，请退出重新加载。", "InitGuideFormPlugin_4", "tsc-recru-formplugin", new Object[0]), MessageBoxOptions.OK, new ConfirmCallBackListener("closePage", this));
            return false;
        } else if (getEntryGrid().getSelectRows().length == 0) {
            String tip = ResManager.loadKDString("请选择初始化任务列表数据。", "InitGuideFormPlugin_8", "tsc-recru-formplugin", new Object[0]);
            this.getView().showTipNotification(tip);
            return false;
        }
        return true;
    }

    /**
     * Handles completed operations. Selected row indexes come from the grid of the current style
     * and are applied to list-entry rows, which works because both entries hold the same items in
     * the same order.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        DynamicObject scheme = getSchemeForForm();
        String stepCurrentIndex = getView().getPageCache().get("stepCurrentIndex");
        int[] entrySelectRows = this.getEntryGrid().getSelectRows();
        //将当前分录行标记为完成，记录至标注记录中
        if ("markcomplete".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // 筛选需要标记的数据 完成标记 且 有数据
            List<Integer> rowIndexList = getMarkValidRowsIds(entrySelectRows, "A");
            List<Long> itemEntryIdList = getSelectRowsItemIds(rowIndexList);
            if (itemEntryIdList.size() == 0) {
                afterMark(false, true, null);
                return;
            }
            // 标记完成
            InitConfigService initConfigService = new InitConfigService();
            // On the final step, marking complete also requires the whole scheme to be finished
            // and then runs the default base configuration; a refusal or any failure message stops
            // before mark records are saved.
            boolean markEndInit = InitConfigUtils.isEndInitStep(scheme, stepCurrentIndex);
            if (markEndInit) {
                if (!InitConfigUtils.finishedInitScheme(scheme)) {
                    String tips = ResManager.loadKDString("请先标记完成其他页签的必配项后，在重试！", "InitGuideFormPlugin_11", "tsc-recru-formplugin", new Object[0]);
                    this.getView().showTipNotification(tips);
                    return;
                }
                // 执行默认的基础初始化配置
                List<String> failedMessageList = initConfigService.executeDefaultBaseInitConfig();
                if (failedMessageList.size() > 0) {
                    String tips = ResManager.loadKDString("自动配置失败，请联系管理员处理！", "InitGuideFormPlugin_10", "tsc-recru-formplugin", new Object[0]);
                    // Each failure message is followed by CRLF, so the detail text lists one
                    // message per line.
                    String failedMessage = failedMessageList.stream().map(line -> line + "\r\n").collect(Collectors.joining());
                    this.getView().showConfirm(tips, failedMessage, MessageBoxOptions.OK, ConfirmTypes.Default, null, null);
                    return;
                }
            }
            // 标记完成
            String message = initConfigService.saveMarkRecordsByIds(scheme.getPkValue(), itemEntryIdList);
            afterMark(StringUtils.isEmpty(message), true, message);
        } else if ("markuncomplete".equals(operateKey) && args.getOperationResult().isSuccess()) {
            List<Integer> rowIndexList = getMarkValidRowsIds(entrySelectRows, "B");
            List<Long> itemEntryIdList = getSelectRowsItemIds(rowIndexList);
            if (itemEntryIdList.size() == 0) {
                afterMark(false, false, null);
                return;
            }
            // On the final step, unmarking first updates the init status with the code "10"; a
            // non-empty message is shown and stops before mark records are deleted.
            boolean markEndInit = InitConfigUtils.isEndInitStep(scheme, stepCurrentIndex);
            if (markEndInit) {
                String status = "10";
                InitConfigService initConfigService = new InitConfigService();
                String message = initConfigService.updateInitStatus(status);
                if (message.length() > 0) {
                    this.getView().showConfirm(message, message, MessageBoxOptions.OK, ConfirmTypes.Default, null, null);
                    return;
                }
            }
            InitConfigService initConfigService = new InitConfigService();
            String errorMessage = initConfigService.deleteMarkRecordsByIds(scheme.getPkValue(), itemEntryIdList);
            afterMark(StringUtils.isEmpty(errorMessage), false, errorMessage);
        } else if ("refresh".equals(operateKey)) {
            boolean isModify = schemeWhetherModify();
            if (isModify) {
                getView().showConfirm(ResManager.loadKDString("初始化方案已发生更改，请退出重新加载。", "InitGuideFormPlugin_4", "tsc-recru-formplugin", new Object[0]), MessageBoxOptions.OK, new ConfirmCallBackListener("closePage", this));
                return;
            }
            setWizardStepValue();
            setItemEntryValues(Integer.parseInt(stepCurrentIndex));
            setCurrentStepAndProgress();
            setSelectCount(0);
            hideConfigUrlAp();
            setProgressCaliber(scheme.getString("defaultcaliber"));
            setSelectLabelVisible(Boolean.TRUE);
        } else if ("configurl".equals(operateKey)) {
            String url = (String) this.getModel().getValue("actualurl", this.getItemEntryFocusRow());
            this.getView().openUrl(url);
        }

    }

    /**
     * Keeps selected rows whose completestatus differs from the target. When marking complete
     * ("A"), a row whose data check ran must have data: {status empty, hasdata "B"} is skipped,
     * while {empty, "A"} and {empty, null} are kept. When unmarking ("B"), hasdata is ignored and
     * only the status comparison applies.
     */
    private List<Integer> getMarkValidRowsIds(int[] entrySelectRows, String complete) {
        DynamicObjectCollection itemEntity = getModel().getEntryEntity("inititemsentry");
        List<Integer> rowIndexList = new ArrayList<>(10);
        for (int entrySelectRow : entrySelectRows) {
            // 获取选中的行
            DynamicObject entryRow = itemEntity.get(entrySelectRow);
            // 当前是否已经完成
            String isComplete = entryRow.getString("completestatus");
            //获取是否有数据
            String hasData = entryRow.getString("hasdata");
            // 如果选择的数据和当前的已完成数据不一致，则记录该分录索引
            if (!StringUtils.equals(isComplete, complete)) {
                // 标记完成时，已判断有无数据的行需有数据
                if (hasData == null || !"A".equals(complete) || "A".equals(hasData)) {
                    rowIndexList.add(entrySelectRow);
                }
            }
        }
        return rowIndexList;
    }

    /**
     * 根据前端选择的任务项id，获取对应的分录id
     */
    private List<Long> getSelectRowsItemIds(List<Integer> rowIndexList) {
        // Maps row indexes to the scheme entry ids stored in itementryid; the cast to Long matches
        // the long id written in setListEntryValue.
        List<Long> itemEntryIdList = new ArrayList<>(10);
        for (int entrySelectRow : rowIndexList) {
            // 获取选中的行对应的分录主键id
            Object itemEntryId = getModel().getValue("itementryid", entrySelectRow);
            itemEntryIdList.add((Long) itemEntryId);
        }
        return itemEntryIdList;
    }

    /**
     * Success shows a notification and invokes refresh, re-entering afterDoOperation. Failure
     * shows the supplied message, or with none a generic tip meaning nothing selected could change
     * state.
     */
    private void afterMark(boolean isSuccess, boolean markComplete, String errorMessage) {
        if (isSuccess) {
            String tip = markComplete ? ResManager.loadKDString("标记成功。", "InitGuideFormPlugin_5", "tsc-recru-formplugin", new Object[0]) : ResManager.loadKDString("取消标记成功。", "InitGuideFormPlugin_6", "tsc-recru-formplugin", new Object[0]);
            this.getView().showSuccessNotification(tip);
            this.getView().invokeOperation("refresh");
        } else {
            String tip;
            if (StringUtils.isEmpty(errorMessage)) {
                tip = ResManager.loadKDString("未配置或完成状态一致，请刷新或选择其他。", "InitGuideFormPlugin_7", "tsc-recru-formplugin", new Object[0]);
            } else {
                tip = errorMessage;
            }
            this.getView().showTipNotification(tip);
        }
    }

    /**
     * 设置当前步骤条和进度条
     */
    private void setCurrentStepAndProgress() {
        //刷新向导步骤条的当前步骤和进度条
        int schedule = setEntrySchedule();
        // The step status derives from the displayed group's percentage for the current caliber: 0
        // gives wait, 100 finish, anything else process; preview always uses process. The overall
        // bars are then recomputed from all mark records.
        Wizard wizardAp = (Wizard) getControl("wizardap");
        Map<String, Object> currentStepMap = new HashMap<>(2);
        String stepCurrentIndex = getPageCache().get("stepCurrentIndex");
        currentStepMap.put("currentStep", Integer.valueOf(stepCurrentIndex));
        //预览初始化方案
        Object preview = getView().getFormShowParameter().getCustomParam("preview");
        if (Objects.isNull(preview)) {
            if (schedule == 0) {
                currentStepMap.put("currentStatus", "wait");
            } else if (schedule == 100) {
                currentStepMap.put("currentStatus", "finish");
            } else {
                currentStepMap.put("currentStatus", "process");
            }
        } else {
            currentStepMap.put("currentStatus", "process");
        }
        wizardAp.setWizardCurrentStep(currentStepMap);
        //刷新总进度条
        setGuideProgress();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // The list column uses the list grid's focus row and the card column the card entry's;
        // both open the item through list-entry values at that index.
        String fieldKey = evt.getFieldName();
        int rowIndex = getItemEntryFocusRow();
        if ("inititemname".equals(fieldKey)) {
            openInitItemForm(rowIndex);
        } else if (StringUtils.equals(fieldKey, "inititems_card")) {
            openInitItemForm(getCardEntryFocusRow());
        }
    }

    /**
     * Opens the form of the item at the given list row. When the row has no linked item, the item
     * is taken from the scheme instead, using the enabled group at the cached step index and the
     * enabled item at the same row index.
     */
    private void openInitItemForm(int rowIndex) {
        DynamicObjectCollection entrys = getModel().getDataEntity(true).getDynamicObjectCollection("inititemsentry");
        if (CollectionUtils.isNotEmpty(entrys)) {
            DynamicObject entry = entrys.get(rowIndex);
            DynamicObject initItem = entry.getDynamicObject("inititem");
            if (initItem != null) {
                openInitItemForm(rowIndex, initItem);
            } else {
                //如果标准初始化资料在配置方案时被删除，只能从方案中获取初始化资料。
                LOG.info("InitGuideFormPlugin  第 {} 行的初始化资料为null", rowIndex);
                DynamicObject schemeForForm = getSchemeForForm();
                if (schemeForForm != null) {
                    String stepCurrentIndex = getView().getPageCache().get("stepCurrentIndex");
                    DynamicObjectCollection itemGroupList = schemeForForm.getDynamicObjectCollection("itemgroup");
                    InitConfigUtils.removeDisEnableItemGroup(itemGroupList);
                    DynamicObject itemGroup = itemGroupList.get(Integer.parseInt(stepCurrentIndex));
                    if (itemGroup != null) {
                        DynamicObjectCollection initItemsList = itemGroup.getDynamicObjectCollection("recru_initentry_items");
                        InitConfigUtils.removeDisEnableTaskItem(initItemsList);
                        DynamicObject initItemRow = initItemsList.get(rowIndex);
                        if (initItemRow != null) {
                            initItem = (DynamicObject) initItemRow.get("inititem");
                            if (initItem != null) {
                                openInitItemForm(rowIndex, initItem);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the parameter map for OpenPageUtil. The form number comes from the item; the app
     * number defaults to the one set in preOpenForm and is replaced by pageparam's appnumber.
     * pageparam JSON also supplies paramsentry (a nested JSON string merged into the custom
     * parameters), filtercondition, parametertype and opentype. For example
     * {"appnumber":"x","paramsentry":"{\"k\":1}"} gives app x and custom parameters k=1 plus
     * filtercondition null. A non-blank row caption is passed as caption.
     */
    private void openInitItemForm(int rowIndex, DynamicObject initItem) {
        String formNumber = initItem.getString("number");
        String pageParamStr = (String) this.getModel().getValue("pageparam", rowIndex);
        Map<String, Object> map = new HashMap<>(8);
        Map<String, Object> customParams = new HashMap<>(8);
        String appNumber = (String) getView().getFormShowParameter().getCustomParam("defaultAppNumber_recru");
        if (!StringUtils.isBlank(pageParamStr)) {
            Map<String, Object> pageParam = SerializationUtils.fromJsonString(pageParamStr, Map.class);
            String paramsEntry = (String) pageParam.get("paramsentry");
            if (!StringUtils.isBlank(paramsEntry)) {
                Map<String, Object> formParams = SerializationUtils.fromJsonString(paramsEntry, Map.class);
                customParams.putAll(formParams);
            }

            String appNumberFromStr = (String) pageParam.get("appnumber");
            if (StringUtils.isNotBlank(appNumberFromStr)) {
                appNumber = appNumberFromStr;
            }

            // filtercondition is always put into the custom parameters once pageparam exists, even
            // when absent there, in which case its value is null.
            customParams.put("filtercondition", pageParam.get("filtercondition"));
            map.put("parametertype", pageParam.get("parametertype"));
            map.put("opentype", pageParam.get("opentype"));
        }

        map.put("appNumber", appNumber);
        String initItemCaption = (String) this.getModel().getValue("inititemname", rowIndex);
        if (StringUtils.isNotBlank(initItemCaption)) {
            customParams.put("caption", initItemCaption);
        }

        map.put("parameter", customParams);
        map.put("view", getView());
        map.put("formnumber", formNumber);
        OpenPageUtil.openConfigPage(this.getView().getFormShowParameter().getAppId(), map);
    }

    /**
     * Focus row of the list grid, used for hyperlinks in that grid and for its configurl action.
     */
    private int getItemEntryFocusRow() {
        EntryGrid entryGrid = (EntryGrid) getView().getControl("inititemsentry");
        return entryGrid.getEntryState().getFocusRow();
    }

    /**
     * Focus row of the card entry, used for its hyperlinks and the url icon.
     */
    private int getCardEntryFocusRow() {
        EntryGrid entryGrid = (EntryGrid) getView().getControl("inititementry_card");
        return entryGrid.getEntryState().getFocusRow();
    }

    /**
     * Only the "closePage" callback, raised after a detected scheme change, is handled: closing
     * forces the user to reopen with the current scheme.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        if (StringUtils.equals(callBackId, "closePage")) {
            this.getView().close();
        }

    }

    @Override
    public void update(StepEvent e) {
        // Fires when the user picks a step. A changed scheme only prompts to close; otherwise the
        // picked group's rows are shown, its index cached for refresh and later marks, and the
        // step status set from that group's percentage (0 wait, 100 finish, else process). The
        // overall progress bars are not recomputed here.
        int stepIndex = e.getValue();
        boolean isModify = schemeWhetherModify();
        if (isModify) {
            getView().showConfirm(ResManager.loadKDString("初始化方案已发生更改，请退出重新加载。", "InitGuideFormPlugin_4", "tsc-recru-formplugin", new Object[0]), MessageBoxOptions.OK, new ConfirmCallBackListener("closePage", this));
        } else {
            this.setItemEntryValues(stepIndex);
            Wizard wizardAp = (Wizard) getControl("wizardap");
            this.getView().getPageCache().put("stepCurrentIndex", String.valueOf(stepIndex));
            Map<String, Object> currentStepMap = new HashMap<>(2);
            int schedule = setEntrySchedule();
            currentStepMap.put("currentStep", stepIndex);
            //设置进度条状态
            if (schedule == 0) {
                currentStepMap.put("currentStatus", "wait");
            } else if (schedule == 100) {
                currentStepMap.put("currentStatus", "finish");
            } else {
                currentStepMap.put("currentStatus", "process");
            }
            wizardAp.setWizardCurrentStep(currentStepMap);
            getView().updateView();
        }
    }

    /**
     * 判断初始化方案实体是否被修改过
     */
    private boolean schemeWhetherModify() {
        // 打开页面时记录的方案更改时间
        String schemeFirstModifyTime = getView().getPageCache().get("schemeFirstModifyTime");
        // The baseline was stored in afterCreateNewData as epoch milliseconds; any save that
        // alters the stored modify time, even by one millisecond, makes this return true.
        long schemeFirstModifyTineLong = Long.parseLong(schemeFirstModifyTime);
        // 加载当前方案更改时间
        DynamicObject schemeForForm = getSchemeForForm();
        long modifyTime = schemeForForm.getDate("modifytime").getTime();
        return schemeFirstModifyTineLong != modifyTime;
    }

    /**
     * 保存个性化信息
     */
    @Override
    public void pageRelease(EventObject e) {
        // Saves the user's guide record on page release: one record per app number and user, found
        // through the cache or newly created, holding the current display style, the user, the app
        // number and the request's org. In preview the record is built but not saved, so
        // previewing never changes the style a user sees next time.
        super.pageRelease(e);
        IPageCache pageCache = getView().getPageCache();
        String appNumber = pageCache.get("bizappnumber");
        long curUserId = UserServiceHelper.getCurrentUserId();
        DynamicObject initGuideRecord = getInitGuideRecord(appNumber, curUserId);
        if (initGuideRecord == null) {
            initGuideRecord = BusinessDataServiceHelper.newDynamicObject("recru_initguide_record");
        }

        initGuideRecord.set("user", UserServiceHelper.getCurrentUserId());
        initGuideRecord.set("bizappnumber", appNumber);
        initGuideRecord.set("style", pageCache.get("defaultstyle"));
        initGuideRecord.set("org", RequestContext.get().getOrgId());
        //预览初始化方案
        Object isPreView = getView().getFormShowParameter().getCustomParam("preview");
        if (Objects.isNull(isPreView)) {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType("recru_initguide_record");
            SaveServiceHelper.save((IDataEntityType) type, new Object[]{initGuideRecord});
        }
    }
}
