/*
 * Loads the resource, decorate, template and font configs through ConfigManager, and keeps the
 * first three as raw JSON text in static fields. Each load method builds a request from a content
 * handler, a version handler and an update policy. Its callback stores the text and posts a
 * matching EventBus event. Subscribers then call the get methods, which parse the stored text with
 * Gson on every call. The path constants are shared with the content handlers, so each config's
 * local and remote locations use one relative name.
 */
package app.config.online;

import android.util.Log;

import app.config.event.DecorateLoadedEvent;
import app.config.event.FontLoadedEvent;
import app.config.event.ResourceLoadedEvent;
import app.config.event.TemplateLoadedEvent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.FileUtils;
import com.lb.library.ExceptionUtils;
import com.lb.library.FileDirUtil;
import com.lb.library.LogUtil;

import lib.config.ConfigLoadCallback;
import lib.config.ConfigLoadResult;
import lib.config.ConfigManager;
import lib.config.request.ConfigRequestBuilder;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class OnlineConfig {
    /**
     * Set only by the load callbacks. Each stays null until a load succeeds, and the get methods
     * pass it straight to Gson.
     */
    private static String resourceContent, templateContent, decorateContent;

    /**
     * Each local path and remote URL pair uses the same relative file name, under the local root
     * and under the download base URL.
     */
    public final static String resourceLocalPath = FileDirUtil.getRootPath() + "config/resource_editor_lib.json";
    public final static String resourceRemotePath = DownloadPaths.baseUrl + "config/resource_editor_lib.json";

    public final static String decorateLocalPath = FileDirUtil.getRootPath() + "config/decorate.json";
    public final static String decorateRemotePath = DownloadPaths.baseUrl + "config/decorate.json";

    public final static String templateLocalPath = FileDirUtil.getRootPath() + "config/template_new_editor_lib.json";
    public final static String templateRemotePath = DownloadPaths.baseUrl + "config/template_new_editor_lib.json";


    /**
     * Gson returns null for null input, so this returns null before the first resource load.
     * Malformed JSON is rethrown as an unchecked exception.
     */
    public static ResourceBean getResourceConfig() {
        try {
            return new Gson().fromJson(resourceContent, ResourceBean.class);
        } catch (JsonSyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the template list and fills in each template's download URL, archive save path and
     * unzip path. TemplateListFragment passes these to DownloadManager and ZipUtils. A fresh bean
     * is built on each call, so the paths are recomputed every time.
     */
    public static TemplateBean getTemplateConfig() {
        try {
            TemplateBean template = new Gson().fromJson(templateContent, TemplateBean.class);
            if (template == null) return null;
            List<TemplateBean.Template> templates = template.getTemplates();
            for (TemplateBean.Template template1 : templates) {
                // For example, a template field "a/b.zip" becomes baseUrl + "a/b.zip". Both local
                // paths derive from that URL under DownloadPaths.localDir and differ only in the
                // boolean given to FileUtils.getCachePath.
                template1.setDownloadPath(DownloadPaths.baseUrl + template1.getTemplate());
                String localDir = DownloadPaths.localDir;
                template1.setSavePath(localDir + FileUtils.getCachePath(template1.getDownloadPath(), true));
                template1.setUnzipPath(localDir + FileUtils.getCachePath(template1.getDownloadPath(), false));
            }
            return template;
        } catch (JsonSyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decorate content is parsed into the same ResourceBean type as resources.
     */
    public static ResourceBean getDecorateConfig() {
        try {
            return new Gson().fromJson(decorateContent, ResourceBean.class);
        } catch (JsonSyntaxException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Hands a resource config request to ConfigManager. The callback handles both a local and a
     * remote result.
     */
    public static void loadResourceConfig() {
        ConfigRequestBuilder<ConfigContent> builder = new ConfigRequestBuilder<>();
        builder.setName("resource")
                .setHandler(new ResourceConfigHandler())
                .setVersionHandler(new ResourceVersionCacheHandler())
                .setUpdatePolicy(new ResourceUpdatePolicy())
                .setCallback(new ConfigLoadCallback<ConfigContent>() {
                    @Override
                    public void onConfigLoaded(ConfigLoadResult<ConfigContent> loadResult) {
                        // Logs every result field, only when debug logging is on.
                        if (LogUtil.debugEnabled) {
                            Log.e("jdoe", "onConfigLoaded getFrom:" + loadResult.getFrom());
                            Log.e("jdoe", "onConfigLoaded getResult:" + loadResult.getResult());
                            Log.e("jdoe", "onConfigLoaded getData:" + loadResult.getData());
                            Log.e("jdoe", "onConfigLoaded getConfigException:" + ExceptionUtils.getString(loadResult.getConfigException()));
                        }
                        // result 1: loaded; from 2: remote
                        if (loadResult.getResult() == 1) {
                            // A remote result always replaces the stored text and notifies
                            // subscribers. A local result is used only while nothing is stored, so
                            // cached text never overwrites remote text. If the local result comes
                            // first and the remote one second, ResourceLoadedEvent is posted
                            // twice.
                            if (loadResult.getFrom() == 2) {
                                resourceContent = loadResult.getData().getContent();
                                EventBus.getDefault().post(new ResourceLoadedEvent());
                            } else {
                                // Returning here also skips the event, so subscribers get no
                                // second notice for a local copy.
                                if (resourceContent != null) return;
                                resourceContent = loadResult.getData().getContent();
                                EventBus.getDefault().post(new ResourceLoadedEvent());
                            }

                        }
                    }
                });
        ConfigManager.getInstance().load(builder.build());
    }

    /**
     * Same flow as loadResourceConfig, with the decorate handlers, decorateContent and
     * DecorateLoadedEvent.
     */
    public static void loadDecorateConfig() {
        ConfigRequestBuilder<ConfigContent> builder = new ConfigRequestBuilder<>();
        builder.setName("decorate")
                .setHandler(new DecorateConfigHandler())
                .setVersionHandler(new DecorateVersionCacheHandler())
                .setUpdatePolicy(new DecorateUpdatePolicy())
                .setCallback(new ConfigLoadCallback<ConfigContent>() {
                    @Override
                    public void onConfigLoaded(ConfigLoadResult<ConfigContent> loadResult) {
                        if (LogUtil.debugEnabled) {
                            Log.e("jdoe", "onConfigLoaded getFrom:" + loadResult.getFrom());
                            Log.e("jdoe", "onConfigLoaded getResult:" + loadResult.getResult());
                            Log.e("jdoe", "onConfigLoaded getData:" + loadResult.getData());
                            Log.e("jdoe", "onConfigLoaded getConfigException:" + ExceptionUtils.getString(loadResult.getConfigException()));
                        }
                        if (loadResult.getResult() == 1) {
                            // A remote result replaces decorateContent. A local one fills it only
                            // while it is still null.
                            if (loadResult.getFrom() == 2) {
                                decorateContent = loadResult.getData().getContent();
                                EventBus.getDefault().post(new DecorateLoadedEvent());
                            } else {
                                if (decorateContent != null) return;
                                decorateContent = loadResult.getData().getContent();
                                EventBus.getDefault().post(new DecorateLoadedEvent());
                            }
                        }
                    }
                });
        ConfigManager.getInstance().load(builder.build());
    }

    /**
     * Same flow for templates. After a TemplateLoadedEvent, getTemplateConfig has to be called
     * again to see the new list.
     */
    public static void loadTemplateConfig() {
        ConfigRequestBuilder<ConfigContent> builder = new ConfigRequestBuilder<>();
        builder.setName("template")
                .setHandler(new TemplateConfigHandler())
                .setVersionHandler(new TemplateVersionCacheHandler())
                .setUpdatePolicy(new TemplateUpdatePolicy())
                .setCallback(new ConfigLoadCallback<ConfigContent>() {
                    @Override
                    public void onConfigLoaded(ConfigLoadResult<ConfigContent> loadResult) {
                        if (LogUtil.debugEnabled) {
                            Log.e("jdoe", "onConfigLoaded getFrom:" + loadResult.getFrom());
                            Log.e("jdoe", "onConfigLoaded getResult:" + loadResult.getResult());
                            Log.e("jdoe", "onConfigLoaded getData:" + loadResult.getData());
                            Log.e("jdoe", "onConfigLoaded getConfigException:" + ExceptionUtils.getString(loadResult.getConfigException()));
                        }
                        if (loadResult.getResult() == 1) {
                            // A remote result replaces templateContent. A local one fills it only
                            // while it is still null.
                            if (loadResult.getFrom() == 2) {
                                templateContent = loadResult.getData().getContent();
                                EventBus.getDefault().post(new TemplateLoadedEvent());
                            } else {
                                if (templateContent != null) return;
                                templateContent = loadResult.getData().getContent();
                                EventBus.getDefault().post(new TemplateLoadedEvent());
                            }

                        }
                    }
                });
        ConfigManager.getInstance().load(builder.build());
    }

    /**
     * Nothing is kept from a font load. The callback only decides whether to notify.
     */
    public static void loadFontConfig() {
        ConfigRequestBuilder<FontData> builder = new ConfigRequestBuilder<>();
        builder.setName("font")
                .setHandler(new FontConfigHandler())
                .setVersionHandler(new FontVersionCacheHandler())
                .setUpdatePolicy(new FontUpdatePolicy())
                .setCallback(new ConfigLoadCallback<FontData>() {
                    @Override
                    public void onConfigLoaded(ConfigLoadResult<FontData> loadResult) {
                        if (LogUtil.debugEnabled) {
                            Log.e("jdoe", "onConfigLoaded getFrom:" + loadResult.getFrom());
                            Log.e("jdoe", "onConfigLoaded getResult:" + loadResult.getResult());
                            Log.e("jdoe", "onConfigLoaded getData:" + loadResult.getData());
                            Log.e("jdoe", "onConfigLoaded getConfigException:" + ExceptionUtils.getString(loadResult.getConfigException()));
                        }
                        // Only a successful remote load posts FontLoadedEvent. A local result
                        // posts nothing.
                        if (loadResult.getResult() == 1 && loadResult.getFrom() == 2) {
                            EventBus.getDefault().post(new FontLoadedEvent());
                        }
                    }
                });
        ConfigManager.getInstance().load(builder.build());
    }
}
