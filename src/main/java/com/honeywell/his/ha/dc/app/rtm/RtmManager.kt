/*
 * Runs the cloud link in two phases: a REST login that chains the salt, client-id and document
 * requests through nested callbacks, and an MQTT session whose client id and server come from the
 * preferences that login wrote. Outgoing requests become MqttMessage objects in a priority queue,
 * and processPendingQueue publishes them one at a time, falling back to batches of stored history
 * records when the queue is empty. currentStep moves Idle → Connecting (connectMqtt) → RsaSent
 * (triggerRsaRequest) → Publishing (startPublishing), and only the last step lets the queue drain.
 * Requests that expect a reply wait in pendingRequests under their message id. Two posted
 * Runnables limit the connect and each publish to 30 seconds, and disconnectMqtt cancels both.
 */
package com.honeywell.his.ha.dc.app.rtm

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.honeywell.his.ha.dc.app.rtm.request.IntervalSettingMessage
import com.honeywell.his.ha.dc.app.rtm.request.MQTTHistoryMessage
import com.honeywell.his.ha.dc.app.rtm.request.ModelSettingMessage
import com.honeywell.his.ha.dc.app.rtm.request.RSAMessage
import com.honeywell.his.ha.dc.auth.callback.ApiCallback
import com.honeywell.his.ha.dc.auth.controller.AuthManager
import com.honeywell.his.ha.dc.auth.error.ChangePasswordException
import com.honeywell.his.ha.dc.auth.error.ConnectionFailedException
import com.honeywell.his.ha.dc.auth.error.MessageException
import com.honeywell.his.ha.dc.auth.error.MissingCredentialsException
import com.honeywell.his.ha.dc.core.data.model.event.MessageEvent
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.framework.app.AppManager
import com.honeywell.his.ha.dc.framework.app.MqttConnection
import com.honeywell.his.ha.dc.framework.database.RtmHistoryDataService
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient
import com.honeywell.his.ha.dc.util.Log
import okhttp3.ResponseBody
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import retrofit2.HttpException
import retrofit2.Response
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.PriorityBlockingQueue
import kotlin.reflect.KClass

/**
 * The cloud link (RTM): logs in through the REST gateway, keeps the MQTT connection, publishes
 * the messages in priority order and hands each reply to the request that waits for it.
 *
 * After the MQTT connect the signature (signV2) goes first; once it is delivered the queue is
 * published one message at a time, and when the queue is empty the buffered history records
 * follow.
 */
class RtmManager private constructor() {

    /**
     * A message as it goes out: topic, bytes, QoS, queue priority.
     */
    class MqttMessage private constructor(builder: Builder) {
        /** The topic the message is published to. */
        val topic: String = builder.topic

        /** The delivery guarantee it asks for (MQTT QoS). */
        val qos: Int = builder.qos

        /** Whether its reply is handed to a waiting request. */
        val retained: Boolean = builder.retained

        /** Queue priority: the smaller is published first. */
        val priority: Int = builder.priority
        /**
         * Kotlin class of the MQTTMessage it was built from; null when setMessageClass was never
         * called, as in defaultPriority.
         */
        val messageClass: KClass<*>? = builder.messageClass
        /**
         * Copied from the source message; publish records it in lastMessage, and sendMessage keys
         * pendingRequests by the same id.
         */
        val messageId: String? = builder.messageId

        /** The history records it carries, deleted once it is delivered. */
        val dataIndexes: List<Int> = builder.dataIndexes
        /**
         * Sent as-is by publish; an empty payload makes sendMessage reject the message before it
         * is queued.
         */
        val payload: ByteArray = builder.payload

        /**
         * Built from Builder defaults alone: empty topic and payload, QoS 1, retained true,
         * priority 1.
         */
        companion object {
            /** A message with no setting of its own. */
            @JvmField
            val defaultPriority = Builder().build()
        }

        /** The priority of the messages that open a session. */
        object Priority {
            /**
             * Returns 0, one below the Builder default of 1, so a message given this priority
             * leaves the queue before default-priority messages.
             */
            @JvmStatic
            fun value(): Int = 0
        }

        /**
         * build reads the current values, but dataIndexes is the same ArrayList object in the
         * built message, so indexes added after build also show up there.
         */
        class Builder {
            internal var topic = ""
            internal var qos = 1
            /**
             * toMqttMessage always overwrites this from the source message's retained().
             */
            internal var retained = true
            internal var priority = 1
            internal var messageClass: KClass<*>? = null
            internal var messageId: String? = null
            /**
             * Grows by one entry per setDataIndex call, and duplicates are kept.
             */
            internal val dataIndexes = ArrayList<Int>()
            internal var payload = ByteArray(0)

            fun setTopic(topic: String) = apply { this.topic = topic }
            fun setQos(qos: Int) = apply { this.qos = qos }
            fun setRetained(retained: Boolean) = apply { this.retained = retained }
            fun setPriority(priority: Int) = apply { this.priority = priority }
            fun setMessageClass(messageClass: KClass<*>) = apply { this.messageClass = messageClass }
            fun setMessageId(messageId: String?) = apply { this.messageId = messageId }
            /**
             * Appends rather than replaces: calls with 3 and then 7 give [3, 7].
             */
            fun setDataIndex(index: Int) = apply { dataIndexes.add(index) }
            fun setPayload(payload: ByteArray) = apply { this.payload = payload }
            fun build() = MqttMessage(this)
        }
    }

    /**
     * The MQTT connection's events, and the expiry of the requests that wait for a reply.
     */
    interface PublishCallback : MqttConnection.MessageListener {
        fun clearResponseCallback(force: Boolean)
    }

    /**
     * A request that waits for its reply, since timestamp.
     */
    class PendingRequest(val callback: ApiCallback<MQTTRespMessage>?, val timestamp: Long)

    /**
     * Passed to LoginCallback.onSuccess; built from the client-id response on a direct login, or
     * from the stored preferences once the last document is accepted.
     */
    class LoginSuccessResponse(val mClientId: String?, val mMqttSvr: String?)

    /**
     * Holds the single lazily created RtmManager; get, getInstance and the companion's getInstance
     * all return that same object, and lazy's default mode creates it once even when the first
     * calls run concurrently.
     */
    object sharedAccess {
        val manager: RtmManager by lazy { RtmManager() }

        @JvmStatic
        fun get() = manager

        @JvmStatic
        fun getInstance() = manager
    }

    companion object {
        @JvmStatic
        fun getInstance() = sharedAccess.manager

        /** dataPrivateAgreeFlag of a user who has accepted the documents in force. */
        const val AGREED = "1"

        /** The gateway's answer to a document whose token has expired. */
        const val DOCUMENT_EXPIRED = 410
        /**
         * Delay before connectFailedTask runs; connectMqtt posts that task and disconnectMqtt
         * removes it.
         */
        const val CONNECT_TIMEOUT_MS = 30_000L
        /**
         * Largest number of history records read for one history message.
         */
        const val HISTORY_BATCH = 20

        /** The screen that shows the documents to accept. */
        const val LEGAL_PAGES = "com.honeywell.his.ha.dc.app.user.controller.RTMLegalDisclaimerActivity"
    }

    val tag = "RtmManager"

    /** The application, read at each use. */
    val context: Context
        get() = AppHolder.context
    var gson: Gson? = Gson()
    var lastMqttTime = 0L

    /** The id of the message published last. */
    var lastMessage: String? = null
    /**
     * Keyed by message id, so putting a second request with the same id replaces the first;
     * clearAllState notifies and empties every entry.
     */
    val pendingRequests: MutableMap<String, PendingRequest> = ConcurrentHashMap()
    /**
     * How long publish waits before publishTimeoutTask frees the slot and moves on to the next
     * message.
     */
    val publishTimeoutMs = 30_000L
    var bufferOptions: DisconnectedBufferOptions? = null
    /**
     * Overwritten by every publish.
     */
    var currentMessage: MqttMessage? = null
    /**
     * Creates a new RtmHistoryDataService on every read.
     */
    val database: RtmHistoryDataService?
        get() = RtmHistoryDataService(context)

    // connection steps
    val stepIdle = 0
    /**
     * Set by connectMqtt; connectFailedTask resets the step to idle only while it still holds this
     * value.
     */
    val stepConnecting = 1
    val stepRsaSent = 2
    val stepPublishing = 3
    /**
     * connectMqtt starts only from stepIdle, and processPendingQueue sends only at stepPublishing.
     */
    var currentStep = stepIdle
        private set

    // replies to the last message: none yet, one, more
    val stepReady = 0
    val stepWait = 1
    val stepThird = 2
    /**
     * publish resets this to stepReady for every new message; all other values arrive only through
     * applyPublishState.
     */
    var publishState = stepReady
        private set

    /**
     * Looked up on every access rather than cached.
     */
    private val preferences: CommunicationPreferences
        get() = CommunicationPreferences.getInstance(context)
    private val webService: WebServiceClient
        get() = WebServiceClient.getInstance(context)
    /**
     * Unbounded, so add never blocks or fails for lack of room; 11 is only the starting capacity,
     * and PriorityComparator decides which message poll returns.
     */
    private val queue = PriorityBlockingQueue(11, PriorityComparator)
    /**
     * One handler for this manager's whole life, passed to every connect, so a rebuilt mqttService
     * reports to the same listener.
     */
    private val callbackHandler = MqttCallbackHandler(this)
    /**
     * Rebuilt by connectMqtt only when the server or client id changes; otherwise it is reused
     * across reconnects.
     */
    private var mqttService: MqttConnection? = null
    /**
     * True from publish until the publish timeout or an outside setPublishing(false); while it is
     * true processPendingQueue sends nothing, which keeps at most one message in flight.
     */
    private var publishing = false
    /**
     * Replaced by each client-id response; downloadDocuments fills content and downloadCode in
     * place.
     */
    private var documents: List<RTMModels.GetClintIDResult.DataBean.DocumentData> = ArrayList()
    /**
     * Authorization header of the client-id response; sent back with every document acceptance and
     * cleared on logout.
     */
    private var token: String? = null

    /** The login that waits for its documents to be accepted. */
    private var pendingLogin: AuthManager.LoginCallback? = null

    /**
     * Logs on every run, but changes the state only while the step is still stepConnecting, so a
     * run after a successful connect does nothing more.
     */
    private val connectFailedTask = Runnable {
        Log.logError(tag, "MQTT connect timed out")
        if (currentStep == stepConnecting) {
            disconnectMqtt()
            applyCurrentStep(stepIdle)
        }
    }

    /**
     * Frees the slot when no confirmation came in time, then publishes whatever comes next; this
     * task does not put the timed-out message back in the queue.
     */
    private val publishTimeoutTask = Runnable {
        Log.logError(tag, "MQTT publish timed out")
        setPublishing(false)
        processPendingQueue()
    }

    /** A payload equal to this (the user's salt) says another login took the session. */
    val saltBytes: ByteArray
        get() = preferences.rtmUserSalt.toByteArray()

    fun getMqttService(): MqttConnection? = mqttService

    fun getConnectFailedTask(): Runnable = connectFailedTask

    fun getPublishTimeoutTask(): Runnable = publishTimeoutTask

    fun applyCurrentStep(step: Int) {
        currentStep = step
    }

    fun applyPublishState(state: Int) {
        publishState = state
    }

    /**
     * Clearing the flag alone publishes nothing; the queue then waits for the next sendMessage,
     * startPublishing or timeout.
     */
    fun setPublishing(publishing: Boolean) {
        this.publishing = publishing
    }

    /** The topic the app publishes to. */
    fun buildCloudTopic(): String = "gas/dc/up/" + preferences.rtmClientId

    /** The topic the cloud answers on. */
    private fun buildDeviceTopic(): String = "gas/dc/down/" + preferences.rtmClientId

    // region login

    /**
     * Salt and AES key first, then the login with the encrypted password. The documents the user
     * has yet to accept are fetched and shown; without such documents the callback hears of the
     * login at once, else once the gateway has taken the last one (then RTMLegalDisclaimerActivity
     * reports the acceptance through AuthManager.onAuthorized).
     */
    fun login(userName: String?, password: String?, callback: AuthManager.LoginCallback) {
        // Checked before any network call, so a null or empty field fails at once.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            callback.onError(MissingCredentialsException())
            return
        }
        webService.requestSalt(userName, object : WebServiceClient.ResultCallback<RTMModels.GetSaltResult> {
            override fun onSuccess(result: RTMModels.GetSaltResult?) {
                val data = result?.data
                // A null body, null data or non-zero errorCode all count as failure, and the
                // callback gets the gateway's errorMsg or an empty message.
                if (result == null || data == null || result.errorCode != 0) {
                    callback.onError(MessageException(result?.errorMsg ?: ""))
                    return
                }
                // The name, salt and key are stored before the second request, so they stay stored
                // even if that request fails.
                preferences.setRtmUserName(userName)
                preferences.setRtmUserSalt(data.salt)
                preferences.setRtmAesKey(data.key)
                // The !! cannot throw, because login returned early for a null or empty name or
                // password.
                requestClientId(userName!!, password!!, callback)
            }

            // Any transport failure reaches the caller as ConnectionFailedException; only the log
            // keeps the cause.
            override fun onError2(throwable: Throwable?) {
                Log.logError(tag, "getLoginSalt failed: " + throwable?.message)
                callback.onError(ConnectionFailedException())
            }
        })
    }

    private fun requestClientId(userName: String, password: String, callback: AuthManager.LoginCallback) {
        webService.requestClientId(userName, password,
            object : WebServiceClient.ResultCallback<Response<RTMModels.GetClintIDResult>> {
                override fun onSuccess(response: Response<RTMModels.GetClintIDResult>?) {
                    val result = response?.body()
                    val data = result?.data
                    if (result == null || data == null || result.errorCode != 0) {
                        // The message comes from the body's errorMsg, then the HTTP status
                        // message, then an empty string.
                        callback.onError(MessageException(result?.errorMsg ?: response?.message() ?: ""))
                        return
                    }
                    // a password never changed since the account was made must be changed first
                    if (data.passwordUpdateTime == 0L) {
                        callback.onError(ChangePasswordException())
                        return
                    }
                    // Taken only after the checks above pass, so a failed login leaves the
                    // previous token in place.
                    token = response.headers().get("Authorization")
                    preferences.setRtmClientId(data.clientId)
                    preferences.setMqttService(data.mqttSvr)
                    preferences.setRtmEncryptKey(data.encryptKey)
                    preferences.setRtmPasswordUpdateTime(data.passwordUpdateTime)
                    documents = data.documents
                    // Either condition finishes the login at once: a flag other than AGREED with
                    // two documents waits until both are fetched and the last one is accepted.
                    if (data.dataPrivateAgreeFlag == AGREED || documents.isEmpty()) {
                        callback.onSuccess(LoginSuccessResponse(data.clientId, data.mqttSvr))
                    } else {
                        // Kept until acceptDocument handles the last document; a second login
                        // before then replaces it.
                        pendingLogin = callback
                        downloadDocuments(0)
                    }
                }

                override fun onError2(throwable: Throwable?) {
                    Log.logError(tag, "login failed: " + throwable?.message)
                    callback.onError(ConnectionFailedException())
                }
            })
    }

    /**
     * Fetches the documents one after another, then shows them.
     */
    private fun downloadDocuments(index: Int) {
        // Every document has been tried, whether or not its download worked.
        if (index >= documents.size) {
            val intent = Intent().setClassName(context, LEGAL_PAGES)
            // Names go in list order and include documents whose download failed.
            intent.putStringArrayListExtra("page_names", ArrayList(documents.map { it.docName }))
            // Needed because the activity is started from the application context rather than from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return
        }
        val document = documents[index]
        // Each download starts only after the previous one ends, so documents stay in order and a
        // failure still moves on to the next one.
        webService.downloadAsync(document.token, document.docType, object : WebServiceClient.ResultCallback<ResponseBody> {
            override fun onSuccess(body: ResponseBody?) {
                // Reads the whole body into memory; a null body leaves content null while the code
                // still says 200.
                document.content = body?.bytes()
                document.downloadCode = 200
                downloadDocuments(index + 1)
            }

            override fun onError2(throwable: Throwable?) {
                // An HTTP error keeps its status (410 is what hasExpiredLegal looks for); any
                // other failure records -1.
                document.downloadCode = (throwable as? HttpException)?.code() ?: -1
                downloadDocuments(index + 1)
            }
        })
    }

    /** The fetched bytes of the document named pageName, null if it was not fetched. */
    fun getLegalContent(pageName: String?): ByteArray? = documents.firstOrNull { it.docName == pageName }?.content

    /** True when the gateway refused a document because its token has expired. */
    fun hasExpiredLegal(): Boolean = documents.any { it.downloadCode == DOCUMENT_EXPIRED }

    /**
     * Tells the gateway that the user accepts the document named pageName.
     */
    fun acceptDocument(pageName: String?, callback: ApiCallback<Boolean>) {
        // Without a match the gateway is not called and the callback fails with -1.
        val document = documents.firstOrNull { it.docName == pageName }
        if (document == null) {
            callback.onFailure(-1, "No document $pageName", null)
            return
        }
        webService.agreePrivateData(token, document.docType, object : WebServiceClient.ResultCallback<Any> {
            override fun onSuccess(result: Any?) {
                // A result that is not a map, or has no numeric errorCode, counts as 0, that is
                // success.
                val errorCode = ((result as? Map<*, *>)?.get("errorCode") as? Number)?.toInt() ?: 0
                if (errorCode == 0) {
                    // Checks identity against the last list entry: only accepting that document
                    // completes the pending login, and earlier ones just report success.
                    if (document === documents.last()) {
                        pendingLogin?.onSuccess(LoginSuccessResponse(preferences.rtmClientId, preferences.mqttService))
                        // Cleared so a repeated acceptance does not complete the login twice.
                        pendingLogin = null
                    }
                    callback.onSuccess(true)
                } else {
                    // Reaching here means errorCode was read from a Map, so the cast holds.
                    callback.onFailure(errorCode, (result as Map<*, *>)["errorMsg"]?.toString(), null)
                }
            }

            override fun onError2(throwable: Throwable?) {
                callback.onFailure(-1, throwable?.message, throwable)
            }
        })
    }

    /** Drops the connection before a new login. */
    fun resetToIdle() {
        // disconnectMqtt removes both timers before the step returns to idle, so neither can run
        // against the new state.
        disconnectMqtt()
        applyCurrentStep(stepIdle)
    }

    /**
     * Logout: the session's ids are forgotten and every waiting request fails with "not login".
     */
    fun clearAllState() {
        resetToIdle()
        // Queued messages are dropped with no callback; only requests in pendingRequests are told.
        queue.clear()
        for (pending in pendingRequests.values) {
            // Each failure is posted through AppHolder rather than run inside this loop.
            AppHolder.post(NotLoggedInNotifier(pending))
        }
        pendingRequests.clear()
        documents = ArrayList()
        token = null
        // With an empty client id, connectMqtt and sendMessage refuse until the next login; the
        // salt, AES key and server address are kept.
        preferences.setRtmClientId("")
        preferences.setRtmEncryptKey("")
    }

    // endregion

    // region MQTT

    /**
     * Connects with the client id and server of the last login; does nothing while a connection is
     * made or up, or before a login.
     */
    @Synchronized
    fun connectMqtt(reason: String) {
        val clientId = preferences.rtmClientId
        val server = preferences.mqttService
        Log.logDebug(tag, "connectMqtt($reason) step $currentStep")
        // Returns quietly in any step but idle, so repeated calls while connecting or connected
        // start nothing.
        if (currentStep != stepIdle || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(server)) {
            return
        }
        applyCurrentStep(stepConnecting)
        var connection = mqttService
        // A connection for another server or client id, such as after logging in as another user,
        // is released and replaced; a matching one is reused.
        if (connection == null || connection.client.serverURI != server || connection.client.clientId != clientId) {
            connection?.client?.unregisterResources()
            // With a clean session the broker keeps no subscriptions between connects, which is
            // why triggerRsaRequest subscribes again every time.
            connection = MqttConnection.ConnectionBuilder()
                .setServerUri(server)
                .setClientId(clientId)
                .setCleanSession(true)
                .build(context)
            mqttService = connection
        }
        // The timer is posted before connect, so it is already running even if connect reports
        // back straight away.
        AppHolder.postDelayed(connectFailedTask, CONNECT_TIMEOUT_MS)
        // Cannot be null: it was either kept non-null or built just above.
        connection!!.connect(callbackHandler)
    }

    /**
     * Leaves currentStep alone; callers such as resetToIdle set the step themselves.
     */
    fun disconnectMqtt() {
        AppHolder.removeCallbacks(connectFailedTask)
        AppHolder.removeCallbacks(publishTimeoutTask)
        mqttService?.disconnect()
        setPublishing(false)
    }

    /**
     * Subscribes to the answers and sends the signature that opens the session.
     */
    fun triggerRsaRequest() {
        // Without a connection the step stays as it is.
        val connection = mqttService ?: return
        // Subscribed before the signature goes out, so its reply on the down topic has a listener.
        connection.subscribe(buildDeviceTopic(), 1)
        applyCurrentStep(stepRsaSent)
        try {
            val message = RSAMessage()
            // Registered under its id before publishing; a refused signature drops the link back
            // to idle.
            pendingRequests[message.messageId()!!] = PendingRequest(object : ApiCallback<MQTTRespMessage> {
                override fun onSuccess(data: MQTTRespMessage?) {
                    Log.logDebug(tag, "signature accepted")
                }

                override fun onFailure(code: Int, message: String?, throwable: Throwable?) {
                    Log.logError(tag, "signature refused: $message")
                    resetToIdle()
                }
            }, System.currentTimeMillis())
            // Goes straight to publish, past the queue and the stepPublishing check, because the
            // step is stepRsaSent at this point.
            publish(toMqttMessage(message))
        } catch (e: Exception) {
            // Any failure while building or publishing the signature also ends the session.
            Log.logError(tag, "signature failed", e)
            resetToIdle()
        }
    }

    /** Asks for the data intervals and keeps them. */
    fun triggerIntervalSetting() {
        IntervalSettingMessage().sendToCloud(object : ApiCallback<MQTTRespMessage> {
            override fun onSuccess(data: MQTTRespMessage?) {
                // A missing reply or missing data ends quietly and keeps the stored intervals.
                val intervals = data?.responseData(RTMModels.IntervalData::class.java) ?: return
                preferences.setRtmDeviceDataInterval(intervals.deviceDataInterval)
                preferences.setRtmCloudDataInterval(intervals.cloudDataInterval)
            }

            override fun onFailure(code: Int, message: String?, throwable: Throwable?) {
                Log.logError(tag, "interval setting failed: $message")
            }
        })
    }

    fun triggerModelSetting() {
        ModelSettingMessage(ModelSettingMessage.ModelSettingData()).sendToCloud()
    }

    /**
     * Queues message; callback hears of its reply. Before a login the callback fails with -2.
     */
    fun sendMessage(message: MQTTMessage<*>, callback: ApiCallback<MQTTRespMessage>?) {
        // Nothing is queued; the refusal is posted through AppHolder rather than called back here.
        if (TextUtils.isEmpty(preferences.rtmClientId)) {
            AppHolder.post(LoginRequiredNotifier(callback))
            return
        }
        val pending = PendingRequest(callback, System.currentTimeMillis())
        try {
            val mqttMessage = toMqttMessage(message)
            // An empty payload is refused before any entry or queue change.
            if (mqttMessage.payload.isEmpty()) {
                AppHolder.post(EmptyMessageNotifier(callback))
                return
            }
            // Only retained messages wait for a reply; the callback of any other message is not
            // kept.
            if (message.retained()) {
                // Stored before queueing, so the entry exists before the message can be published.
                pendingRequests[message.messageId()!!] = pending
            }
            queue.add(mqttMessage)
        } catch (e: Exception) {
            // Covers failures in the conversion and in the map and queue updates alike.
            AppHolder.post(InternalErrorNotifier(pending, e))
            return
        }
        // Idle means no session: a connect is started and the queue waits for startPublishing; in
        // any other step processPendingQueue is tried and sends only at stepPublishing.
        if (currentStep == stepIdle) {
            connectMqtt("send")
        } else {
            processPendingQueue()
        }
    }

    /**
     * Identical to sendMessage.
     */
    fun sendRequest(message: MQTTMessage<*>, callback: ApiCallback<MQTTRespMessage>?) {
        sendMessage(message, callback)
    }

    /**
     * qos and dataIndexes keep their Builder defaults (1 and an empty list); both callers wrap
     * this in try.
     */
    private fun toMqttMessage(message: MQTTMessage<*>): MqttMessage = MqttMessage.Builder()
        .setTopic(message.topic())
        .setPayload(message.toBytes())
        .setPriority(message.priority())
        .setRetained(message.retained())
        .setMessageClass(message::class)
        .setMessageId(message.messageId())
        .build()

    fun startPublishing() {
        applyCurrentStep(stepPublishing)
        processPendingQueue()
    }

    /**
     * Publishes the next message when the session is open and none is on its way: the queue
     * first, then a batch of buffered history records.
     */
    @Synchronized
    fun processPendingQueue() {
        // Any one guard is enough to publish nothing: a message in flight, a session not yet open,
        // or no connection.
        if (publishing || currentStep != stepPublishing || mqttService == null) {
            return
        }
        // Queue first, history only when the queue is empty: one queued reading and 50 stored
        // records send the reading now, then records in batches of up to 20 on later calls.
        val message = queue.poll() ?: nextHistoryMessage() ?: return
        publish(message)
    }

    private fun nextHistoryMessage(): MqttMessage? {
        // Passes the batch size and the current server address.
        val records = database?.queryRecords(HISTORY_BATCH, preferences.mqttService)
        if (records.isNullOrEmpty()) {
            return null
        }
        return try {
            MQTTHistoryMessage(records).mergeHistoryData()
        } catch (e: Exception) {
            Log.logError(tag, "history records unreadable", e)
            null
        }
    }

    /**
     * Synchronized with processPendingQueue, so the flag, the current message and the timer change
     * together.
     */
    @Synchronized
    private fun publish(message: MqttMessage) {
        // Set first, so any later processPendingQueue call holds back until this message is
        // confirmed or times out.
        setPublishing(true)
        currentMessage = message
        lastMessage = message.messageId
        // A new message starts with no replies counted.
        applyPublishState(stepReady)
        AppHolder.postDelayed(publishTimeoutTask, publishTimeoutMs)
        // The MQTT retain flag is always false; message.retained only decides whether a request
        // waits for a reply.
        mqttService?.publish(message.payload, message.topic, message.qos, false)
    }

    /** Tells the app's bus that a message went out. */
    fun postEvent(event: MessageEvent) {
        // Passed straight to AppManager's post.
        AppManager.getInstance(context).post(event)
    }

    // endregion
}
