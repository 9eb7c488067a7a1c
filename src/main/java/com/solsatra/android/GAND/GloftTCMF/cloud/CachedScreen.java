/*
 * Returns a Texture built from the inherited picture and caches it in RequestRegistry. With
 * cacheMode -2, one shared slot (current and lastKey) is reused across instances. Any other mode
 * stores one texture per id.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import com.solsatra.android2d.socialnetwork.SelectedFriend;

public final class CachedScreen extends SelectedFriend {
    public int cacheMode = -1;

    public final Texture getImageCache() {
        Texture texture = null;
        if (this.cacheMode == -2) {
            // The shared texture is reused when this id or the stored key is null, or when the two
            // compare equal; a different id rebuilds the texture from the picture and records the
            // new key.
            if (RequestRegistry.current != null && (this.getId() == null || RequestRegistry.lastKey == null ||
                    RequestRegistry.lastKey.compareTo(this.getId()) == 0)) {
                texture = RequestRegistry.current;
            } else {
                javax.microedition.lcdui.Image image = super.getPicture();
                // A null picture returns null and caches nothing, so the next call tries the
                // picture again.
                if (image == null) {
                    return null;
                }

                RequestRegistry.current = new Texture(image);
                texture = RequestRegistry.current;
                RequestRegistry.lastKey = this.getId();
            }

            return texture;
        } else if (!RequestRegistry.containsKey(this.getId())) {
            javax.microedition.lcdui.Image picture = super.getPicture();
            // With no picture, texture is still null here, so null is returned and no entry is
            // stored for the id.
            if (picture != null) {
                RequestRegistry.put(this.getId(), texture = new Texture(picture));
            }

            return texture;
        } else {
            return RequestRegistry.getFound();
        }
    }
}
