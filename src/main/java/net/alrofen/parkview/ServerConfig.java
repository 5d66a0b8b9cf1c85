/*
 * Supplies the profile's base URL and stores the profile data handed to applyData, replacing
 * ForumRepository.forumSettings, which other classes read, such as the login parameters.
 */
package net.alrofen.parkview;

import static misc.TextConstants.COLON;
import static misc.TextConstants.DOT;
import static misc.TextConstants.SLASH;
import static net.alrofen.parkview.ForumRepository.forumSettings;
import static net.alrofen.parkview.ForumRepository.logDebug;

import com.dorrevex.android.app.ProfileCallback;


import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

class ServerConfig implements ProfileCallback {

    @Override public String getBaseUrl() {
        // The URL is built from fixed scheme, host, port and path parts with separator constants
        // and ends in a slash.
        StringBuilder sb = new StringBuilder(128);
        sb.append("http://");
        sb.append("service"); sb.append(DOT);
        sb.append("forum-api.example"); sb.append(COLON);
        int port = 38380;
        sb.append(port); sb.append(SLASH); sb.append("parkview"); sb.append(SLASH);
        return sb.toString();
    }

    @Override public boolean applyData(String data) {
        // SafeConstructor builds only standard YAML types such as maps, lists and scalars; the
        // method returns true whenever load does not throw.
        forumSettings = new Yaml(new SafeConstructor()).load(data);
        logDebug("profile: ", forumSettings);
        return true;
    }
    
}
