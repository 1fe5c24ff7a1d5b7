package platform;

/**
 * Event type for a change of the data-collection setting.
 */
public class DataCollectionEvent {
}
