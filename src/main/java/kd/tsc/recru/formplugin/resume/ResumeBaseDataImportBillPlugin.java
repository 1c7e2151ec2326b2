/*
 * Narrows the candidates found for a base data field while resumes are imported. For the
 * districhannel field pointing at recru_channel, a lookup that matched several channels is cut
 * down to one channel that is enabled and was created by the current user. Other fields, and
 * lookups with zero or one candidate, pass through untouched.
 */
package kd.tsc.recru.formplugin.resume;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 简历 基础资料过滤插件
 *
 */
public class ResumeBaseDataImportBillPlugin extends AbstractBillPlugIn {

    private static final Log LOG = LogFactory.getLog(ResumeBaseDataImportBillPlugin.class);
    public static final int INIT_CAPACITY = 16;

    public ResumeBaseDataImportBillPlugin() {
    }

    @Override
    public void queryImportBasedata(QueryImportBasedataEventArgs e) {
        super.queryImportBasedata(e);

        final Map<BasedataItem, List<Object>> searchResult = e.getSearchResult();

        if ((searchResult != null) && (searchResult.size() > 0)) {
            Iterator<Entry<BasedataItem, List<Object>>> iterator = searchResult.entrySet().iterator();
            // Read once before the loop so every channel entry is filtered against the same user.
            final long currentUserId = UserServiceHelper.getCurrentUserId();

            while (iterator.hasNext()) {
                Entry<BasedataItem, List<Object>> entry = iterator.next();

                BasedataItem basedataItem = entry.getKey();
                if (basedataItem == null) {
                    continue;
                }

                String fieldKey = basedataItem.getFieldKey();
                String entityNumber = basedataItem.getEntityNumber();

                // 渠道 添加人 未禁用
                if ("districhannel".equals(fieldKey) && "recru_channel".equals(entityNumber)) {
                    List<Object> idList = entry.getValue();
                    // Only ambiguous matches are narrowed; a single candidate is kept even if it
                    // is disabled or belongs to another user.
                    if ((idList != null) && (idList.size() > 1)) {
                        LOG.info("kd.tsc.recru.formplugin.resume.ResumeBaseDataImportBillPlugin.queryImportBasedata before size:{}", idList.size());
                        // All three conditions must hold: enable equal to "1", creator equal to
                        // the current user, and id among the original candidates. The result is
                        // therefore always a subset of what the search found.
                        final QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
                        enableFilter.and(new QFilter("creator", QCP.equals, currentUserId));
                        enableFilter.and(new QFilter("id", QCP.in, idList));

                        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("recru_channel");
                        DynamicObject[] dyArray = hrBaseServiceHelper.query("id,number,name", new QFilter[] { enableFilter });

                        List<Long> newIdList = new ArrayList<>(INIT_CAPACITY);
                        for (DynamicObject dy : dyArray) {
                            if (dy == null) {
                                continue;
                            }
                            newIdList.add(dy.getLong("id"));
                        }

                        // Each pass replaces the whole value, so the entry ends as a one-element
                        // list holding the last id the query returned. For candidates 11, 12 and
                        // 13 where 12 and 13 qualify and 13 comes last, it ends as [13]. When
                        // nothing qualifies the loop does not run and the original candidate list
                        // is kept.
                        for (Long newId : newIdList) {
                            entry.setValue(Collections.singletonList(newId));
                        }

                        LOG.info("kd.tsc.recru.formplugin.resume.ResumeBaseDataImportBillPlugin.queryImportBasedata after size:{}", newIdList.size());
                    }
                }
                // end if of 渠道 添加人 未禁用
            }

            // end while iterator
        }

    }

}
