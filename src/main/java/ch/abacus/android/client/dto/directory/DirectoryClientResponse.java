/*
 * Plain data holder for one client entry: its description, its url and lists of app configuration
 * references grouped under string keys. All fields are public and may be null, except the primary
 * flag.
 */
package ch.abacus.android.client.dto.directory;

import java.util.List;
import java.util.Map;

public class  DirectoryClientResponse {

    public String client;

    public String description;

    public String url;

    public Map<String, List<AppConfigRef>> appConfigs;

    /**
     * Reference to one app configuration. Two references are equal only when description, primary
     * flag, uniqueId and tag all match, and hashCode combines exactly those four fields.
     */
    public static class AppConfigRef {

        public String description;

        public boolean primary;

        public String uniqueId;

        public String tag;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AppConfigRef that = (AppConfigRef) o;

            if (primary != that.primary) return false;
            if (description != null ? !description.equals(that.description) : that.description != null)
                return false;
            if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null)
                return false;
            return tag != null ? tag.equals(that.tag) : that.tag == null;
        }

        @Override
        public int hashCode() {
            int result = description != null ? description.hashCode() : 0;
            result = 31 * result + (primary ? 1 : 0);
            result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
            result = 31 * result + (tag != null ? tag.hashCode() : 0);
            return result;
        }
    }
}
