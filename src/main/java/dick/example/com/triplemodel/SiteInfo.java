/*
 * Holds the site and user details read from the site-info reply. Gson fills the fields by matching
 * JSON keys to field names, and only getters are offered, so instances stay as they were parsed.
 */
package dick.example.com.triplemodel;

/**
 * The fields of core_webservice_get_site_info that the app keeps, as Gson maps them.
 */
public class SiteInfo {
    private String sitename;
    private String username;
    private String fullname;
    private String siteurl;
    /**
     * Integer rather than int leaves userid null when the reply lacks it.
     */
    private Integer userid;
    private String userpictureurl;
    private String release;

    public String getSitename() {
        return sitename;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return fullname;
    }

    public String getSiteurl() {
        return siteurl;
    }

    public Integer getUserid() {
        return userid;
    }

    public String getUserpictureurl() {
        return userpictureurl;
    }

    public String getRelease() {
        return release;
    }
}
