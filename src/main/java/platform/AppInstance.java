package platform;

/**
 * The app instance that analytics runs for. Only the default instance follows the
 * data-collection setting.
 */
public class AppInstance {

    private final boolean defaultInstance;
    private final boolean dataCollectionDefaultEnabled;

    public AppInstance(boolean defaultInstance, boolean dataCollectionDefaultEnabled) {
        this.defaultInstance = defaultInstance;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean shouldSubscribeDataCollection() {
        // Only the default flag decides this. The enabled flag plays no part here.
        return defaultInstance;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
