/*
 * Declares the REST endpoints as a Retrofit interface. Each method maps to one HTTP request
 * relative to the base URL set on the Retrofit instance, and returns a Call that sends nothing
 * until the caller executes or enqueues it. Query and path values are all Strings, so numbers and
 * dates must be formatted by the caller. Responses decode into model classes, except most POST
 * endpoints, which return a raw ResponseBody that the caller must read or close.
 */
package com.taltenex.atomcoach.network

import com.taltenex.atomcoach.model.bithday.BirthdayResponse
import com.taltenex.atomcoach.model.classes.ClassesResponse
import com.taltenex.atomcoach.model.classes.FitnessClassResponse
import com.taltenex.atomcoach.model.coach.SessionResponse
import com.taltenex.atomcoach.model.member.MemberResponse
import com.taltenex.atomcoach.model.payment.PaymentResponse
import com.taltenex.atomcoach.model.personalrecord.WorkoutAdd
import com.taltenex.atomcoach.model.personalrecord.WorkoutsSessionsResponse
import com.taltenex.atomcoach.model.personalworkout.PersonalWorkOut
import com.taltenex.atomcoach.model.program.ProgramResponse
import com.taltenex.atomcoach.model.reservations.Reservation
import com.taltenex.atomcoach.model.reservations.ReservationResponse
import com.taltenex.atomcoach.model.routine.RoutineSend
import com.taltenex.atomcoach.model.wod.PersonalWodResponse
import com.taltenex.atomcoach.model.wodroutine.WodRoutineResponse
import com.taltenex.atomcoach.model.workouts.WorkoutResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NetworkService {

    @GET("session")
    fun profile(): Call<SessionResponse>

    @GET("personal-workouts")
    fun personalWods(@Query("member_id") id: String): Call<PersonalWodResponse>

    @POST("personal-workouts")
    fun personalWorkOut(@Body personalWorkOut: PersonalWorkOut): Call<ResponseBody>

    /**
     * Sends the same PersonalWorkOut body type as personalWorkOut but to the workouts path instead
     * of personal-workouts.
     */
    @POST("workouts")
    fun workOut(@Body workOut: PersonalWorkOut): Call<ResponseBody>

    @GET("workouts")
    fun workouts(@Query("branch_id") id: String): Call<WorkoutResponse>

    /**
     * routine and personalRoutine send the same body type to the same path, so the server receives
     * identical requests from either method.
     */
    @POST("routines/new")
    fun routine(@Body routineSend: RoutineSend): Call<ResponseBody>

    @POST("routines/new")
    fun personalRoutine(@Body routineSend: RoutineSend): Call<ResponseBody>

    @GET("routines/list")
    fun routines(@Query("start") start: String, @Query("end") end: String): Call<WodRoutineResponse>

    /**
     * Uses the same workouts path as workouts, but filters by start and end instead of branch_id
     * and decodes into WodRoutineResponse.
     */
    @GET("workouts")
    fun wods(@Query("start") start: String, @Query("end") end: String): Call<WodRoutineResponse>

    @GET("members/payments/{userId}")
    fun payments(@Path("userId") id: String): Call<PaymentResponse>

    /**
     * The MemberResponse from the model.user package is written out in full, because members below
     * uses the imported MemberResponse from model.member.
     */
    @GET("members/{userId}")
    fun showMember(@Path("userId") id: String): Call<com.taltenex.atomcoach.model.user.MemberResponse>

    /**
     * All seven filters are non-null Strings, so each is always sent as a query parameter; page is
     * a String, so the caller formats the page number.
     */
    @GET("members")
    fun members(
        @Query("branch_id") branch_id: String,
        @Query("state") state: String,
        @Query("membership_id") membership_id: String,
        @Query("sortBy") sortBy: String,
        @Query("sortDirection") sortDirection: String,
        @Query("page") page: String,
        @Query("filter") filter: String
    ):
            Call<MemberResponse>

    @GET("classes/list")
    fun classes(
        @Query("branch_id") branchId: String,
        @Query("start") start: String,
        @Query("end") end: String
    ): Call<ClassesResponse>

    @GET("classes/{id}")
    fun assistanList(@Path("id") id: String): Call<FitnessClassResponse>

    /**
     * confrimation and reservation post the same Reservation body to different multi- paths; only
     * reservation decodes a typed response.
     */
    @POST("classes/multi-confirm")
    fun confrimation(@Body reservation: Reservation): Call<ResponseBody>

    @POST("classes/multi-reservations")
    fun reservation(@Body reservation: Reservation): Call<ReservationResponse>

    /**
     * The 0 is a fixed path segment, so member_id is the only value that varies between calls.
     */
    @GET("workouts/0/results")
    fun workoutsSessions(@Query("member_id") id: String): Call<WorkoutsSessionsResponse>

    /**
     * The four filters are sent together; month is a String like the others.
     */
    @GET("reports/info")
    fun birthday(
        @Query("branch_id") branchId: String,
        @Query("month") month: String,
        @Query("start_date") start: String,
        @Query("end_date") end: String
    ): Call<BirthdayResponse>

    @POST("workouts-sessions")
    fun personalRecord(@Body workoutAdd: WorkoutAdd): Call<ResponseBody>

    /**
     * The status=active filter is fixed in the relative URL, so this call cannot ask for any other
     * status.
     */
    @GET("programs?status=active")
    fun programs(): Call<ProgramResponse>

}
