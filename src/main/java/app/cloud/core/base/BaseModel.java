package app.cloud.core.base;

/**
 * Marker interface of the app's models.
 */
public interface BaseModel {
}
