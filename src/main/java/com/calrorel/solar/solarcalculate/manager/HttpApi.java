/*
 * Posts the latest calculation, or an update tagged with a caller-supplied command, as JSON to the
 * service's getretrofitdata.php script, and only prints the outcome to standard output.
 * sendApiRequest builds a fresh Retrofit client on every call, using the solar.api_url system
 * property when it is set and API_URL otherwise. It then chooses an InsertData or UpdateData body
 * and enqueues the request asynchronously. Both body classes read the static variableManager while
 * they are being constructed, so sendApiRequest assigns it before building either one.
 */
package com.calrorel.solar.solarcalculate.manager;

import com.calrorel.solar.solarcalculate.MainApplication;
import com.calrorel.solar.solarcalculate.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public class HttpApi {
    private static VariableManager variableManager;
    public final static String API_URL = "http://203.0.113.10";
    public static HttpApi httpApi;

    /**
     * Lazily created instance; it holds no state of its own, since sendApiRequest and the fields
     * it uses are static.
     */
    public static HttpApi getInstance() {
        if (httpApi == null) {
            httpApi = new HttpApi();
        }
        return httpApi;
    }

    public static void sendApiRequest(String sqlCmd) {
        variableManager = VariableManager.getInstance();

        // Create a REST adapter which points to the API endpoint.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("solar.api_url", API_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Create an instance of the API interface.
        HttpBinService service = retrofit.create(HttpBinService.class);

        Call<HttpBinResponse> call;

        // Any command other than "insert" is sent as the tag of an UpdateData body.
        if (sqlCmd.equals("insert")) call = service.insertWithJson(new InsertData());
        else call = service.updatetWithJson(new UpdateData(sqlCmd));

        // Asynchronously execute HTTP request.
        call.enqueue(new Callback<HttpBinResponse>() {
            @Override
            public void onResponse(Response<HttpBinResponse> response, Retrofit retrofit) {
                System.out.println("Response status code: " + response.code());

                // The server answered with an error status.
                if (!response.isSuccess()) {
                    // A failure to read the error body is ignored, and the return skips decoding a
                    // body for an error reply.
                    try {
                        // Print the error.
                        System.out.println(response.errorBody().string());
                    } catch (IOException ignored) {
                    }
                    return;
                }

                HttpBinResponse decodedResponse = response.body();

                // The decoded body may be null, in which case nothing is printed.
                if (decodedResponse != null) {
                    System.out.println("Response (contains request infos):");
                    System.out.println("- url:         " + decodedResponse.url);
                    System.out.println("- ip:          " + decodedResponse.origin);
                    System.out.println("- headers:     " + decodedResponse.headers);
                    System.out.println("- args:        " + decodedResponse.args);
                    System.out.println("- form params: " + decodedResponse.form);
                    System.out.println("- json params: " + decodedResponse.json);
                    System.out.println("- responseMessage: " + decodedResponse.response_message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("onFailure");
                System.out.println(t.getMessage());
            }
        });
    }

    /**
     * Paths are relative to the base URL; insert and update both post to the same script and
     * differ only in the tag field of the JSON body.
     */
    public interface HttpBinService {
        @GET("/get")
        Call<HttpBinResponse> get();

        @GET("/get")
        Call<HttpBinResponse> getWithArg(@Query("testArg") String arg1);

        @POST("/post")
        @FormUrlEncoded
        Call<HttpBinResponse> postWithFormParams(@Field("field1") String value1);

        @POST("/getretrofitdata.php")
        Call<HttpBinResponse> insertWithJson(@Body InsertData insertData);

        @POST("/getretrofitdata.php")
        Call<HttpBinResponse> updatetWithJson(@Body UpdateData updateData);
    }

    /**
     * Gson fills these fields from reply keys of the same names; keys that the reply lacks stay
     * null.
     */
    static class HttpBinResponse {
        String url;
        String origin;
        Map json;

        Map headers;
        Map args;
        Map form;
        String response_message;
    }

    /**
     * Field initializers run before the constructor body, so tag and imei are set first; Gson by
     * default omits null fields, so geojson_data is left out of the JSON outside map_mode.
     */
    static class InsertData {
        String tag = "insert";
        String imei = variableManager.getImei();
        String lat;
        String lng;
        String place;
        String province;
        String district;
        String current_location;
        String geojson_data;
        int area_input;
        double polygon_area;
        double p_value;
        String area_factor;
        int solartype_id;
        int direction_id;
        int tilt_angle;
        double eout_total;
        int rating_id;

        public InsertData() {
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
            // English symbols with a dot keep the text the same under any device locale; "#.####"
            // keeps at most four decimals, so 13.756331 becomes "13.7563".
            lat = new DecimalFormat("#.####", otherSymbols).format(variableManager.getLat());
            lng = new DecimalFormat("#.####", otherSymbols).format(variableManager.getLng());
            place = variableManager.getPlaceName();
            // placeName must be non-null and contain a comma; Calculate writes it as "province,
            // district, tumbol", so district keeps a leading space.
            province = place.split(",")[0];
            district = place.split(",")[1];
            current_location = variableManager.getCurrentDeviceLocation();
            geojson_data = variableManager.getGeoJsonData();
            // area_input is 0 for map_mode and 1 otherwise, and only map_mode sends the GeoJSON.
            if (variableManager.getInputMode().equals("map_mode")) area_input = 0;
            else {
                area_input = 1;
                geojson_data = null;
            }
            polygon_area = variableManager.getArea();
            // The value is rounded to two decimals by formatting and re-parsing it, so 4.2857
            // becomes 4.29.
            p_value = Double.parseDouble(new DecimalFormat("#.##", otherSymbols).format(variableManager.getP_usedP1kW()));
            area_factor = Double.toString(variableManager.getAreaFactor());
            solartype_id = variableManager.getSolarType();
            direction_id = variableManager.getDirection();
            // Angle index 1 is parsed from only the first two characters of its resource entry;
            // any other index must name an entry that is a plain integer.
            if (variableManager.getAngle() == 1) tilt_angle = Integer.parseInt(MainApplication.getContext().getResources().getStringArray(R.array.angle)[1].substring(0, 2));
            else tilt_angle = Integer.parseInt(MainApplication.getContext().getResources().getStringArray(R.array.angle)[variableManager.getAngle()]);
            // One decimal place, so 6523.47 becomes 6523.5.
            eout_total = Double.parseDouble(new DecimalFormat("##.#", otherSymbols).format(variableManager.getSumE_out_month()));
            rating_id = variableManager.getRating_result();
        }
    }

    static class UpdateData {
        String tag;
        String imei;

        /**
         * tag carries the command string passed to sendApiRequest.
         */
        public UpdateData(String tag) {
            this.tag = tag;
            this.imei = variableManager.getImei();
        }
    }
}
