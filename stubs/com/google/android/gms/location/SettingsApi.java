// Stand-in for Play services' SettingsApi (com.google.android.gms.location): the host's location
// settings always satisfy the request, so the answer is SUCCESS.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        // The request and client are ignored and the answer is always SUCCESS; real Play services
        // checks the device and may answer RESOLUTION_REQUIRED.
        return new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
    }
}
