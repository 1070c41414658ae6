// Stand-in for Google Play services' Places: the API token for GoogleApiClient.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {
    public static final Api GEO_DATA_API = new Api();
}
