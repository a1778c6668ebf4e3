package app.model;

/**
 * One app entry of the list that AppListLoadTask parses.
 */
public class AdObject {
    public String deviceId, appKey, company, name, packageName, downloads, stars, iconName, description, type, theme;

    public AdObject(String deviceId, String appKey, String company, String name, String packageName, String downloads, String stars, String iconName, String description, String type, String theme) {
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.company = company;
        this.name = name;
        this.packageName = packageName;
        this.downloads = downloads;
        this.stars = stars;
        this.iconName = iconName;
        this.description = description;
        this.type = type;
        this.theme = theme;
    }
}
