/*
 * Process-wide registry that creates one instance of each ad utility (codec, logger, view, bitmap,
 * URI, system, IO, package and activity helpers, constants, error codes, data cache) and returns
 * it from plain getters, so every caller shares the same objects. Context, helper and container
 * factory start null and are filled only by init and setContainerFactory, so their getters return
 * null until those run.
 */
package com.baidu.mobads.runtime;

import android.content.Context;

import com.baidu.mobads.AdConstants;
import com.baidu.mobads.error.AdErrorCodes;
import com.baidu.mobads.interfaces.IXAdContainerFactory;
import com.baidu.mobads.interfaces.error.IXAdErrorCode;
import com.baidu.mobads.interfaces.utils.IBase64;
import com.baidu.mobads.interfaces.utils.IXAdActivityUtils;
import com.baidu.mobads.interfaces.utils.IXAdBitmapUtils;
import com.baidu.mobads.interfaces.utils.IXAdConstants;
import com.baidu.mobads.interfaces.utils.IXAdIOUtils;
import com.baidu.mobads.interfaces.utils.IXAdLogger;
import com.baidu.mobads.interfaces.utils.IXAdPackageUtils;
import com.baidu.mobads.interfaces.utils.IXAdSystemUtils;
import com.baidu.mobads.interfaces.utils.IXAdURIUitls;
import com.baidu.mobads.interfaces.utils.IXAdViewUtils;
import com.baidu.mobads.openad.download.AdDownloaderManager;
import com.baidu.mobads.openad.interfaces.download.IOAdDownloaderManager;

public class AdServices {

    /**
     * Eagerly created when the class loads, and the constructor is private, so getInstance always
     * returns this same object.
     */
    private static final AdServices instance = new AdServices();

    /**
     * Stays null until init; init keeps only the first non-null value and ignores later ones.
     */
    private Context context;
    private MobadsHelper helper;
    private IXAdContainerFactory containerFactory;

    private IBase64 base64 = new Base64Codec();
    private IXAdLogger logger = LoggerFactory.getLogger();
    private ComponentHolder componentHolder = new ComponentHolder();

    private IXAdViewUtils viewUtils = new ViewUtils();
    private IXAdBitmapUtils bitmapUtils = new BitmapUtils();
    private IXAdURIUitls uriUtils = new UriUtils();
    private IXAdSystemUtils systemUtils = new SystemUtils();
    private DataCache dataCache = new DataCache();
    private IXAdIOUtils ioUtils = new IoUtils();
    private IXAdPackageUtils packageUtils = new PackageUtils();

    private IXAdActivityUtils activityUtils = new ActivityUtils();
    private IXAdConstants constants = new AdConstants();

    /**
     * Declared after logger because Java runs field initializers in textual order; moving it above
     * logger would pass null to AdErrorCodes.
     */
    private IXAdErrorCode errorCodes = new AdErrorCodes(logger);

    public static AdServices getInstance() {
        return instance;
    }

    private AdServices() {

    }

    /**
     * First call wins: once a context is stored, later calls change neither context nor helper.
     * Calling with null leaves both null, so a later call can still set them.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            helper = new MobadsHelper(this.context);
        }
    }

    /**
     * Same first-set-wins rule as init; passing null keeps the slot open for a later call.
     */
    public void setContainerFactory(IXAdContainerFactory adIXAdContainerFactory) {
        if (containerFactory == null) {
            containerFactory = adIXAdContainerFactory;
        }
    }

    /**
     * Built only inside init, so this is null before the first init with a non-null context.
     */
    public MobadsHelper getHelper() {
        return helper;
    }

    public IXAdContainerFactory getContainerFactory() {
        return containerFactory;
    }

    public Context getContext() {
        return context;
    }

    public IBase64 getBase64() {
        return base64;
    }

    public IXAdLogger getLogger() {
        return logger;
    }

    public ComponentHolder getComponentHolder() {
        return componentHolder;
    }

    public IXAdBitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }

    public IXAdURIUitls getUriUtils() {
        return uriUtils;
    }

    public IXAdViewUtils getViewUtils() {
        return viewUtils;
    }

    public IXAdIOUtils getIoUtils() {
        return ioUtils;
    }

    public IXAdPackageUtils getPackageUtils() {
        return packageUtils;
    }

    public DataCache getDataCache() {
        return dataCache;
    }

    public IXAdSystemUtils getSystemUtils() {
        return systemUtils;
    }

    public IXAdActivityUtils getActivityUtils() {
        return activityUtils;
    }

    public IXAdConstants getConstants() {
        return constants;
    }

    public IXAdErrorCode getErrorCodes() {
        return errorCodes;
    }

    /**
     * Not cached here; each call asks AdDownloaderManager.getInstance with the given context
     * rather than the stored one.
     */
    public IOAdDownloaderManager getDownloaderManager(Context context) {
        return AdDownloaderManager.getInstance(context);
    }
}
