package com.draranor.mamabunz.Model;

import java.util.List;

/**
 * Response model for the gallery endpoint; field names match the JSON keys exactly, so renaming a
 * field breaks deserialization.
 */
public class GalleryResponse {

    /**
     * Success : true
     * ResponseCode : 0
     * Response : null
     */

    public boolean Success;
    public int ResponseCode;
    public String Response;
    public List<GalleryValue> Value;

    /**
     * Inner (non-static) classes here cannot be created by a plain no-argument instantiation
     * outside a GalleryResponse instance; a deserializer must handle that.
     */
    public class MessageObject {
        /**
         * en : Unable to issue a token for this user
         * fr :
         * ar :
         */

        public String en;
        public String fr;
        public String ar;

    }

    /**
     * One gallery section: its header and the images listed under it; Images may hold entries
     * whose Image is null.
     */
    public class GalleryValue {
        /**
         * Images : [{"Title":"Category1","Image":null},{"Title":"Category2","Image":null},{"Title":"Category3","Image":null}]
         */

        public Gallery Gallery;
        public List<GalleryImages> Images;

    }

    public class Gallery {
        /**
         * Title : Categories
         * ViewIndex : 1
         * Icon : null
         */

        public String Title;
        public int ViewIndex;
        public String Image;
        public String Icon;

    }

    public class GalleryImages {
        /**
         * Title : Category1
         * Image : null
         */

        public String Title;
        public String Image;

    }

}
