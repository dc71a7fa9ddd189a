/*
 * Retrofit service interface. Each method is a GET on a path relative to the Retrofit base URL,
 * and @Query arguments are appended to the query string. Calls return RxJava Observables, so no
 * request is sent until one is subscribed. Most wrap their payload in HttpResponse, whose data
 * field holds the typed body, while download and browse return only the BaseResponse fields.
 */
package com.quadavan.duowanstore.apiservice;

import com.quadavan.duowanstore.banner.model.BannerModel;
import com.quadavan.duowanstore.base.model.BaseResponse;
import com.quadavan.duowanstore.checkversion.UpdateResponse;
import com.quadavan.duowanstore.storelist.model.ChannelModel;
import com.quadavan.duowanstore.storelist.model.GameInfo;
import com.quadavan.duowanstore.storelist.model.GameListModel;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface Api {
    @GET("upgrade/checkVersion.do")
    Observable<HttpResponse<UpdateResponse>> checkVersion();

    @GET("home/banner.do")
    Observable<HttpResponse<BannerModel>>  banner();

    @GET("home/search.do")
    Observable<HttpResponse<GameListModel>> search(@Query("keyword") String keyword);

    @GET("home/recommenderType.do")
    Observable<HttpResponse<ChannelModel>>  recommenderType();

    @GET("home/downloadRank.do")
    Observable<HttpResponse<GameListModel>> downloadRank();

    @GET("mobileGame/all.do")
    Observable<HttpResponse<GameListModel>> all();

    @GET("category/all.do")
    Observable<HttpResponse<ChannelModel>>  categoryAll();

    /**
     * For example, byCommonType(3, 1) requests mobileGame/byCommonType.do?typeId=3&sortType=1.
     */
    @GET("mobileGame/byCommonType.do")
    Observable<HttpResponse<GameListModel>> byCommonType(@Query("typeId") long typeId, @Query("sortType") int sortType);

    @GET("mobileGame/byCategory.do")
    Observable<HttpResponse<GameListModel>> byCategory(@Query("categoryId") long categoryId, @Query("sortType") int sortType);

    @GET("mobileGame/byPackageName.do")
    Observable<HttpResponse<GameListModel>> byPackageName(@Query("packageName") String packageName);

    /**
     * Reports a game id and carries no data payload.
     */
    @GET("mobileGame/download.do")
    Observable<BaseResponse>                download(@Query("gameId") long gameId);

    @GET("mobileGame/browse.do")
    Observable<BaseResponse>                browse(@Query("gameId") long gameId);

    @GET("mobileGame/detail.do")
    Observable<HttpResponse<GameInfo>>      detail(@Query("gameId") long gameId);
}
