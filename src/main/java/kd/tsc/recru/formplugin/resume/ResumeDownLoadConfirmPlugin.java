/*
 * Confirms and then downloads the attachments of the resumes whose ids arrive in the resumeIdList
 * custom parameter. Before binding, the tip label shows how many resumes were selected, and
 * clicking btnok starts the download. For one resume, each attachment goes to the browser by its
 * own URL. For several resumes, the attachments are bundled into one zip built in a temporary
 * file, copied into the temporary file cache and offered as a single download. The form closes
 * after the click unless the list is null or empty, in which case the click does nothing.
 */
package kd.tsc.recru.formplugin.resume;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 简历下载人工确认
 *
 */
public class ResumeDownLoadConfirmPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(ResumeDownLoadConfirmPlugin.class);
    public static final int INITIAL_CAPACITY = 16;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Only btnok is registered, so click sees no other key from this form.
        this.addClickListeners(new String[] { "btnok" });

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        Label label = (Label) this.getControl("tipslabel");

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Long> resumeIdList = (List<Long>) showParameter.getCustomParam("resumeIdList");

        // With no ids the label keeps its designed text.
        if ((resumeIdList == null) || (resumeIdList.isEmpty())) {
            return;
        }

        int size = resumeIdList.size();

        // The count fills the {0} placeholder, so three selected resumes give a message naming 3.
        String msg = ResManager.loadKDString("即将下载所选的{0}个简历，请确认", "ResumeDownLoadConfirmPlugin_0", "tsc-recru-formplugin",
            new Object[] { size });
        label.setText(msg);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control) evt.getSource();
        String key = control.getKey();

        switch (key) {
        case "btnok":

            FormShowParameter showParameter = this.getView().getFormShowParameter();
            List<Long> resumeIdList = (List<Long>) showParameter.getCustomParam("resumeIdList");

            if ((resumeIdList == null) || (resumeIdList.isEmpty())) {
                return;
            } else if (resumeIdList.size() == 1) {
                Long resumeId = resumeIdList.get(0);
                List<Map<String, Object>> attachments =
                    AttachmentServiceHelper.getAttachments("recru_resume", resumeId, "attachmentpanel");
                if (attachments != null) {
                    for (Map<String, Object> attachment : attachments) {
                        if (attachment == null) {
                            continue;
                        }
                        String relativeUrl = (String) attachment.get("relativeUrl");
                        String attachmentDownloadUrl = UrlService.getAttachmentFullUrl(relativeUrl);

                        try {
                            // A failed download of one attachment is logged and the loop continues
                            // with the next one.
                            this.getView().download(attachmentDownloadUrl);
                        } catch (Exception exception) {
                            LOG.warn("download attach Fail:", exception);
                        }
                    }

                    // end for
                }

                this.getView().close();
                break;
            }

            Long[] resumeIdPks = resumeIdList.toArray(new Long[0]);
            // The map is keyed by resume. A null result is replaced by an empty map, so the loop
            // below finds nothing and the form still closes.
            Map<String, List<Map<String, Object>>> attachmentMap =
                AttachmentServiceHelper.getAttachments("recru_resume", resumeIdPks, "attachmentpanel", false);
            if (attachmentMap == null) {
                attachmentMap = new HashMap<>(INITIAL_CAPACITY);
            }
            List<BatchDownloadRequest.File> fileList = new ArrayList<>(INITIAL_CAPACITY);

            Iterator<Entry<String, List<Map<String, Object>>>> iterator = attachmentMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, List<Map<String, Object>>> entry = iterator.next();
                List<Map<String, Object>> attachmentList = entry.getValue();

                if ((attachmentList == null) || (attachmentList.isEmpty())) {
                    continue;
                }

                for (Map<String, Object> attachMap : attachmentList) {
                    if (attachMap == null) {
                        continue;
                    }

                    String fileName = (String) attachMap.get("name");
                    // A blank name is replaced by a 14-digit timestamp followed by the 32 hex
                    // digits of a random UUID with its dashes removed, 46 characters in all. This
                    // keeps unnamed files distinct inside the zip.
                    if (HRStringUtils.isBlank(fileName)) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                        String formattedDate = dateFormat.format(new Date());
                        String uniqueId = formattedDate + uuid;

                        fileName = uniqueId;
                    }

                    String url = (String) attachMap.get("relativeUrl");
                    // An attachment without a relative URL cannot be fetched, so it is left out of
                    // the zip rather than failing the batch.
                    if (HRStringUtils.isBlank(url)) {
                        continue;
                    }

                    BatchDownloadRequest.File attachFile = new BatchDownloadRequest.File(fileName, url);
                    fileList.add(attachFile);
                }

                // end for iterator

            }

            // execute
            if (!fileList.isEmpty()) {
                String zipPrefix = ResManager.loadKDString("简历", "ResumeDownLoadConfirmPlugin_2",
                    "tsc-recru-formplugin", new Object[0]);

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String formattedDate = format.format(new Date());
                // The zip is named from the localized prefix, an underscore, a 14-digit
                // yyyyMMddHHmmss timestamp and a .zip suffix.
                String zipName = zipPrefix + "_" + formattedDate + ".zip";
                BatchDownloadRequest batchDownloadRequest = new BatchDownloadRequest(zipName);
                batchDownloadRequest.setFiles(fileList.toArray(new BatchDownloadRequest.File[0]));

                String url = "";
                OutputStream fout = null;
                InputStream fin = null;
                File tempFile = null;

                try {
                    // 批量下载
                    FileService fileService = FileServiceFactory.getAttachmentFileService();

                    String filename =
                        "resumeBatchFile" + System.currentTimeMillis() + UUID.randomUUID().toString().replaceAll("-", "");
                    // The zip is first written to a local temporary file whose name mixes the
                    // current milliseconds with a random UUID. The file service writes to an
                    // output stream, while the cache reads from an input stream, so the file sits
                    // between them.
                    tempFile = File.createTempFile(filename, ".zip");
                    fout = new FileOutputStream(tempFile);
                    fileService.batchDownload(batchDownloadRequest, fout, null);

                    fin = new FileInputStream(tempFile);
                    // The temp file is read again and stored in the temporary file cache for 60 ×
                    // 60 = 3600 seconds, one hour; the returned full URL is what the browser
                    // downloads.
                    url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                        .saveAsFullUrl(batchDownloadRequest.getFileName(), fin, 60 * 60);

                    if (!HRStringUtils.isBlank(url)) {
                        try {
                            this.getView().download(url);
                        } catch (Exception exception) {
                            LOG.warn("download attach Fail:", exception);
                        }

                    }

                } catch (Exception error) {
                    LOG.warn("batch download resumeFile error:", error);
                } finally {
                    // Each stream is closed in its own try, so a failure on one still lets the
                    // other close and the temp file be deleted. Any failure here is only logged.
                    try {
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (Exception e) {
                                LOG.warn("close io stream has error:", e);
                            }
                        }

                        if (fin != null) {
                            try {
                                fin.close();
                            } catch (Exception e) {
                                LOG.warn("close io stream has error:", e);
                            }
                        }

                        FileSecurityUtil.safeDeleteFile(tempFile);
                    } catch (Exception exception) {
                        LOG.warn("delete tmpFile fail:", exception);
                    }
                }

            }

            // end if of not empty

            this.getView().close();
            break;
        default:
            break;
        }

    }
}
