/*
 * Declares a form plugin with no overrides, so only the base plugin behaviour applies.
 */
package kd.tsc.recru.formplugin.resume;

import kd.bos.form.plugin.AbstractFormPlugin;

public class UploadResumePlugin extends AbstractFormPlugin{

}
