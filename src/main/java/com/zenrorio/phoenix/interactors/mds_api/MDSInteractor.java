/*
 * Calls the media data service through Retrofit and tracks whether it can be reached. init builds
 * a JSON:API-aware Moshi, an OkHttp client and the Retrofit service, which it keeps in a static
 * field; every loading method reads that field, so init has to run before any of them.
 * Reachability is probed with plain URL connections: an OPTIONS request to the channels endpoint,
 * then a general internet probe. startConnectionUpdating repeats these probes every ten seconds on
 * a Timer thread and pushes each change of state through a hot, already-connected observable.
 */
package com.zenrorio.phoenix.interactors.mds_api;

import android.util.Log;

import com.zenrorio.phoenix.mds_api.APIService;
import com.zenrorio.phoenix.mds_api.JsonApiConverterFactory;
import com.zenrorio.phoenix.mds_api.Models.Category;
import com.zenrorio.phoenix.mds_api.Models.Country;
import com.zenrorio.phoenix.mds_api.Models.Genres;
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent;
import com.zenrorio.phoenix.mds_api.Models.Person;
import com.zenrorio.phoenix.mds_api.Models.RestMdsChannel;
import com.zenrorio.phoenix.mds_api.Models.RestMdsEpgEvent;
import com.zenrorio.phoenix.mds_api.Models.Show;
import com.zenrorio.phoenix.mds_api.Models.Staff;
import com.zenrorio.phoenix.mds_api.Models.WebCategory;
import com.zenrorio.phoenix.stb.receiver.HttpMethod;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.observables.ConnectableObservable;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.ResourceAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class MDSInteractor implements IMDSInteractor {
    private static final String TAG = "MDSAvailableIteractor";
    /**
     * Used as both the connect and the read timeout in milliseconds, so one probe can block for
     * about six seconds.
     */
    private static final int PING_TIMEOUT = 3000;
    private static final int CONNECTION_TIMEOUT = 30000;
    public static final String MDS_URL = "http://cs1.media-service.example";
    /**
     * Static, so it is shared by every instance and stays null until init assigns it.
     */
    private static APIService service;

    private Timer connectionStateUpdateTimer;
    /**
     * Holds NO_INTERNET until the first check reports otherwise. Only changes of this value are
     * emitted.
     */
    private MdsConnectionState connectionState = MdsConnectionState.NO_INTERNET;
    private Observable<MdsConnectionState> connectionStateObservable;
    private ObservableEmitter<MdsConnectionState> connectionStateEmitter;

    public MDSInteractor() {
        // publish makes the stream hot, and connect subscribes to the source at once. That runs
        // this lambda and stores the emitter before any check can call setConnectionState. Later
        // subscribers see only states emitted after they join, so the current value must come from
        // getConnectionState.
        connectionStateObservable = Observable.create((ObservableOnSubscribe<MdsConnectionState>) observableEmitter -> {
            connectionStateEmitter = observableEmitter;
        }).publish();
        ((ConnectableObservable)connectionStateObservable).connect();
    }

    /**
     * The holder class creates the single instance when it is first loaded, which happens on the
     * first call here.
     */
    public static IMDSInteractor getInstance() {
        return InstanceHolder.instance;
    }

    private Retrofit retrofit;
    private Moshi moshi;

    public void init()  {
        // Registers the JSON:API resource types that the converter built from this Moshi can
        // decode.
        JsonAdapter.Factory factory = ResourceAdapterFactory.builder()
                .add(RestMdsChannel.class)
                .add(WebCategory.class)
                .add(RestMdsEpgEvent.class)
                .add(Genres.class)
                .add(Show.class)
                .add(Staff.class)
                .add(Person.class)
                .add(Country.class)
                .build();
        moshi = new Moshi.Builder()
                .add(factory)
                .build();
        moshi.adapter(RestMdsChannel.MdsSNT.class);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout( 30000, TimeUnit.SECONDS)
                .build();
        // Lets up to 20 calls to the one service host run at once, instead of OkHttp's default of
        // 5.
        okHttpClient.dispatcher().setMaxRequestsPerHost(20);

        // The base URL is fixed here from getServiceURL, so a later change to the system property
        // does not affect Retrofit calls.
        retrofit = new Retrofit.Builder()
                .baseUrl(getServiceURL())
                .client(okHttpClient)
                .addConverterFactory(JsonApiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        service = retrofit.create(APIService.class);
    }

    private static APIService getAPI() {
        return service;
    }

    private static String getServiceURL() {
        // The system property smotri.mds.url overrides MDS_URL when set. It is read again on every
        // call, so the probes follow a changed property even though Retrofit keeps the URL it got
        // at init.
        return System.getProperty("smotri.mds.url", MDS_URL);
    }

    public Single<Boolean> isMdsAvailable()  {
        // Runs the blocking probe on whichever thread subscribes. The Single never errors: any
        // failure is reported as false.
        return Single.create(singleEmitter -> {
                    singleEmitter.onSuccess(isMdsAvailableInternal());
                }
        );
    }

    private boolean isMdsAvailableInternal() {
        boolean result = false;
        String urlString = getServiceURL() + "/api/v1/channels/";
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(PING_TIMEOUT);
            urlConnection.setReadTimeout(PING_TIMEOUT);
            urlConnection.setRequestMethod(HttpMethod.OPTIONS.toString());
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Only 200 and 204 count as available. Any other code, a timeout or an exception
            // leaves result false.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_NO_CONTENT:
                    result = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.d(TAG, "getConnectionForMDS", e);
        }
        return result;
    }

    public Single<Boolean> isInternetAvailable() {
        return Single.create(singleEmitter -> {
            singleEmitter.onSuccess(isInternetAvailableInternal());
        });
    }

    private boolean isInternetAvailableInternal() {
        boolean result = false;
        try {
            // The probe URL comes from the system property smotri.internet.url, with a fixed
            // fallback. Any completed connection counts as internet; no response code is read.
            URL myUrl = new URL(System.getProperty("smotri.internet.url", "http://www.google.com"));
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(PING_TIMEOUT);
            connection.setReadTimeout(PING_TIMEOUT);
            connection.connect();
            result = true;
        } catch (Exception e) {
       // ignore
        }
        return result;
    }

    @Override
    public void startConnectionUpdating() {
        // Cancelling the previous timer first keeps a repeated call from running two probing loops
        // at once.
        if (connectionStateUpdateTimer != null) {
            connectionStateUpdateTimer.cancel();
        }
        connectionStateUpdateTimer = new Timer();
        // The first run starts immediately and then repeats every 10000 ms. A Timer runs its tasks
        // on one thread, so a run stuck on timeouts delays the next one.
        connectionStateUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateConnectionState();
            }
        }, 0, 10000);
    }

    /**
     * Probes the internet only when the service probe fails. ONLINE means the service answered,
     * NO_MDS means the service failed but a connection opened, and NO_INTERNET means both failed.
     */
    private void updateConnectionState() {
        if (isMdsAvailableInternal()) {
            setConnectionState(MdsConnectionState.ONLINE);
        } else {
            if (isInternetAvailableInternal()) {
                setConnectionState(MdsConnectionState.NO_MDS);
            } else {
                setConnectionState(MdsConnectionState.NO_INTERNET);
            }
        }
    }

    @Override
    public void stopConnectionUpdating() {
        connectionStateUpdateTimer.cancel();
    }

    public Observable<List<Category>> loadCategoriesWithChannels(){
        // Uses the raw offset, so daylight saving is ignored, and convert truncates to whole
        // hours. For example, UTC+5:30 is 19800000 ms, which becomes 5.
        int timeOffset = TimeZone.getDefault().getRawOffset();
        long hours = TimeUnit.HOURS.convert(timeOffset, TimeUnit.MILLISECONDS);

        StringBuilder timezoneStringBuilder = new StringBuilder();
        // Only positive values get an explicit plus sign: 5 is sent as "+5", while -3 keeps its
        // own minus sign and UTC sends "0".
        if (hours > 0)
            timezoneStringBuilder.append("+");
        timezoneStringBuilder.append(hours);

        return getAPI().getCategoriesWithChannels(timezoneStringBuilder.toString()).map(categories -> {
            List<Category> sortedCategories = new ArrayList<>(categories.size());
            for(Category cat : categories){
                sortedCategories.add(cat);
            }
            // Copies into a new list and sorts it by ascending getPosition, so positions 3, 1, 2
            // come out as 1, 2, 3. Collections.sort is stable, so equal positions keep the
            // server's order.
            Collections.sort(sortedCategories, (o1, o2) -> o1.getPosition() - o2.getPosition());
            return sortedCategories;
        });

    }

    public Observable<List<RestMdsEpgEvent>> loadCurrentFollowing(){
        return getAPI().getCurrentFollowing().map(mdsEpgEvents -> {
            List<RestMdsEpgEvent> events = new ArrayList<>();
            for(RestMdsEpgEvent event : mdsEpgEvents){
                events.add(event);
            }
            return events;
        });
    }

    @Override
    public Observable<List<MdsEpgEvent>> getEpgForChannel(String mdsChannelId, long fromTimeInMillis, int daysCount) {
        Log.d(TAG, "getEpgForChannel: ");
        // Formats the start time as UTC with a literal Z, so 0 ms becomes 1970-01-01T00:00:00Z. A
        // new formatter is built per call, so no SimpleDateFormat is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return getAPI().getEpgForDays(mdsChannelId, format.format(new Date(fromTimeInMillis)), daysCount).map(mdsEpgEvents -> {
            List<MdsEpgEvent> events = new ArrayList<>();
            for (MdsEpgEvent event : mdsEpgEvents) {
                events.add(event);
            }
            return events;
        });
    }

    @Override
    public Observable<Staff> getStaffForIds(String id) {
        return getAPI().getPersonForStaffId(id).map(Document::get);
    }

    @Override
    public Observable<Show> getShowForId(String showsId) {
        return getAPI().getShowId(showsId).map(Document::get);
    }

    public Observable<List<RestMdsEpgEvent>> getEpgForChannels(List<String> channels, long fromTimeInMillis, long toTimeMilis){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder();
        // Joins the ids with commas and no trailing comma, so [a, b, c] becomes "a,b,c". An empty
        // list sends an empty string.
        for(int i = 0; i < channels.size(); i++){
            if(i == channels.size() - 1) {
                sb.append(channels.get(i));
            }
            else {
                sb.append(channels.get(i)).append(",");
            }
        }
        String ids = sb.toString();
        return getAPI().getEpg(ids, format.format(new Date(fromTimeInMillis)), format.format(new Date(toTimeMilis))).map(mdsEpgEvents -> {
            List<RestMdsEpgEvent> events = new ArrayList<>();
            for(RestMdsEpgEvent event : mdsEpgEvents){
                events.add(event);
            }
            // Logs the count and the first event's raw start string only when something came back,
            // so get(0) is never reached on an empty result.
            if (!events.isEmpty()) {
                Log.d(TAG, "getEpgForChannels mdsEpgEvents size: " + events.size() + " first: "
                        + mdsEpgEvents.get(0)._startTimeString);
            }
            return events;
        });
    }

    public Observable<List<RestMdsEpgEvent>> getEpgForChannels(String channel, String fromTimeInMillis, String toTimeMilis){
        // No joining or date formatting happens here. The caller's strings reach the API exactly
        // as given.
        return getAPI().getEpg(channel, fromTimeInMillis, toTimeMilis).map(mdsEpgEvents -> {
            List<RestMdsEpgEvent> events = new ArrayList<>();
            for(RestMdsEpgEvent event : mdsEpgEvents){
                events.add(event);
            }
            if (!events.isEmpty()) {
                Log.d(TAG, "getEpgForChannels mdsEpgEvents size: " + events.size() + " first: "
                         +  mdsEpgEvents.get(0)._startTimeString);
            }
            return events;
        });
    }

    public MdsConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Emits only on a real change, so identical results from the ten-second loop produce no
     * events. It is called from the Timer thread, so subscribers receive states on that thread.
     */
    private void setConnectionState(MdsConnectionState connectionState) {
        if (connectionState != this.connectionState) {
            this.connectionState = connectionState;
            connectionStateEmitter.onNext(connectionState);
        }
    }

    @Override
    public Observable<MdsConnectionState> getConnectionStateObservable() {
        return connectionStateObservable;
    }

    private static class InstanceHolder {
        private static final MDSInteractor instance = new MDSInteractor();
    }

}
