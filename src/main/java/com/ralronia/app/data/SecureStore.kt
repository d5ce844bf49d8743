package com.ralronia.app.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.InvalidKeyIdException
import org.signal.libsignal.protocol.NoSessionException
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord
import org.signal.libsignal.protocol.state.IdentityKeyStore
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.SessionRecord
import org.signal.libsignal.protocol.state.SignalProtocolStore
import org.signal.libsignal.protocol.state.SignedPreKeyRecord
import org.signal.libsignal.protocol.util.KeyHelper
import java.nio.charset.StandardCharsets
import java.util.UUID

/**
 * One account's libsignal keys and sessions plus its decrypted messages and bookkeeping values,
 * kept as Base64 values in the account's own SharedPreferences file on the device.
 * Keys: "msg:<uuid>" message JSON, "id:<local id>" its uuid, "version:<chat>" history version.
 */
class SecureStore(context: Context, account: String) : SignalProtocolStore {
    private val name = "lynx_secure_$account"
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val decoded = DecodedMessageCache()
    @Volatile private var closed = false

    /** Bumped on every message change, so observers reload the history versions they watch. */
    val changes = MutableStateFlow(0L)

    @Synchronized
    fun get(key: String): ByteArray? {
        check(!closed)
        return prefs.getString(key, null)?.let(::unb64)
    }

    @Synchronized
    fun put(key: String, value: ByteArray) {
        check(!closed)
        prefs.edit().putString(key, b64(value)).apply()
    }

    @Synchronized
    fun remove(key: String) {
        check(!closed)
        prefs.edit().remove(key).apply()
    }

    @Synchronized
    fun keys(prefix: String): List<String> = prefs.all.keys.filter { it.startsWith(prefix) }

    private fun text(key: String) = get(key)?.toString(StandardCharsets.UTF_8)

    @Synchronized
    fun message(uuid: String): MessageDto? {
        val bytes = get("msg:$uuid") ?: return null
        return decoded.read(uuid, bytes) { LynxJson.gson.fromJson(String(bytes, StandardCharsets.UTF_8), MessageDto::class.java) }
    }

    /** The uuid stored under a message's local id, or null. */
    fun uuid(id: Long): String? = text("id:$id")

    @Synchronized
    fun saveMessage(uuid: String, message: MessageDto) {
        val old = message(uuid)
        if (old != null && old.id != message.id) remove("id:${old.id}")
        put("msg:$uuid", LynxJson.gson.toJson(message).toByteArray(StandardCharsets.UTF_8))
        put("id:${message.id}", uuid.toByteArray(StandardCharsets.UTF_8))
        bump(message.chat_id)
        old?.takeIf { it.chat_id != message.chat_id }?.let { bump(it.chat_id) }
    }

    @Synchronized
    fun removeMessage(uuid: String) {
        val old = message(uuid) ?: return
        remove("msg:$uuid")
        remove("id:${old.id}")
        bump(old.chat_id)
    }

    /** Every stored message of one chat, unordered. */
    @Synchronized
    fun messages(chatId: Long): List<Pair<String, MessageDto>> =
        keys("msg:").map { it.removePrefix("msg:") }.mapNotNull { uuid -> message(uuid)?.let { uuid to it } }.filter { it.second.chat_id == chatId }

    fun historyVersion(chatId: Long): Long = text("version:$chatId")?.toLong() ?: 0L

    private fun bump(chatId: Long) {
        put("version:$chatId", (historyVersion(chatId) + 1).toString().toByteArray())
        changes.value += 1
    }

    /** Wipes the account: keys, sessions and messages, and the file that held them. */
    @Synchronized
    fun destroyAccount() {
        prefs.edit().clear().commit()
        decoded.clear()
        closed = true
        appContext.deleteSharedPreferences(name)
    }

    @Synchronized
    fun close() {
        decoded.clear()
        closed = true
    }

    // libsignal's SignalProtocolStore, records kept in their own serialized form.

    @Synchronized
    override fun getIdentityKeyPair(): IdentityKeyPair =
        get("identity")?.let(::IdentityKeyPair) ?: IdentityKeyPair.generate().also { put("identity", it.serialize()) }

    @Synchronized
    override fun getLocalRegistrationId(): Int =
        text("registration")?.toInt() ?: KeyHelper.generateRegistrationId(false).also { put("registration", it.toString().toByteArray()) }

    private fun address(address: SignalProtocolAddress) = "${address.name}.${address.deviceId}"

    @Synchronized
    override fun saveIdentity(address: SignalProtocolAddress, identityKey: IdentityKey): Boolean {
        val old = getIdentity(address)
        put("peer-identity:${address(address)}", identityKey.serialize())
        return old != null && old != identityKey
    }

    /** Trust on first use: a device stays trusted as long as its identity key does not change. */
    override fun isTrustedIdentity(address: SignalProtocolAddress, identityKey: IdentityKey, direction: IdentityKeyStore.Direction): Boolean =
        getIdentity(address).let { it == null || it == identityKey }

    override fun getIdentity(address: SignalProtocolAddress): IdentityKey? =
        get("peer-identity:${address(address)}")?.let { IdentityKey(it, 0) }

    override fun loadPreKey(preKeyId: Int): PreKeyRecord =
        get("prekey:$preKeyId")?.let(::PreKeyRecord) ?: throw InvalidKeyIdException("No prekey $preKeyId")

    override fun storePreKey(preKeyId: Int, record: PreKeyRecord) = put("prekey:$preKeyId", record.serialize())

    override fun containsPreKey(preKeyId: Int): Boolean = get("prekey:$preKeyId") != null

    override fun removePreKey(preKeyId: Int) = remove("prekey:$preKeyId")

    override fun loadSignedPreKey(signedPreKeyId: Int): SignedPreKeyRecord =
        get("signed:$signedPreKeyId")?.let(::SignedPreKeyRecord) ?: throw InvalidKeyIdException("No signed prekey $signedPreKeyId")

    override fun loadSignedPreKeys(): List<SignedPreKeyRecord> = keys("signed:").mapNotNull { get(it) }.map(::SignedPreKeyRecord)

    override fun storeSignedPreKey(signedPreKeyId: Int, record: SignedPreKeyRecord) = put("signed:$signedPreKeyId", record.serialize())

    override fun containsSignedPreKey(signedPreKeyId: Int): Boolean = get("signed:$signedPreKeyId") != null

    override fun removeSignedPreKey(signedPreKeyId: Int) = remove("signed:$signedPreKeyId")

    override fun loadKyberPreKey(kyberPreKeyId: Int): KyberPreKeyRecord =
        get("kyber:$kyberPreKeyId")?.let(::KyberPreKeyRecord) ?: throw InvalidKeyIdException("No Kyber prekey $kyberPreKeyId")

    override fun loadKyberPreKeys(): List<KyberPreKeyRecord> = keys("kyber:").mapNotNull { get(it) }.map(::KyberPreKeyRecord)

    override fun storeKyberPreKey(kyberPreKeyId: Int, record: KyberPreKeyRecord) = put("kyber:$kyberPreKeyId", record.serialize())

    override fun containsKyberPreKey(kyberPreKeyId: Int): Boolean = get("kyber:$kyberPreKeyId") != null

    /** The weekly Kyber key is a last-resort key, so using it keeps it. */
    override fun markKyberPreKeyUsed(kyberPreKeyId: Int) = Unit

    override fun loadSession(address: SignalProtocolAddress): SessionRecord =
        get("session:${address(address)}")?.let(::SessionRecord) ?: SessionRecord()

    override fun loadExistingSessions(addresses: List<SignalProtocolAddress>): List<SessionRecord> = addresses.map {
        get("session:${address(it)}")?.let(::SessionRecord) ?: throw NoSessionException("No session for ${address(it)}")
    }

    override fun getSubDeviceSessions(name: String): List<Int> =
        keys("session:$name.").map { it.substringAfterLast('.').toInt() }.filter { it != 1 }

    override fun storeSession(address: SignalProtocolAddress, record: SessionRecord) = put("session:${address(address)}", record.serialize())

    override fun containsSession(address: SignalProtocolAddress): Boolean = get("session:${address(address)}") != null

    override fun deleteSession(address: SignalProtocolAddress) = remove("session:${address(address)}")

    override fun deleteAllSessions(name: String) = keys("session:$name.").forEach(::remove)

    override fun storeSenderKey(sender: SignalProtocolAddress, distributionId: UUID, record: SenderKeyRecord) =
        put("sender-key:${address(sender)}:$distributionId", record.serialize())

    override fun loadSenderKey(sender: SignalProtocolAddress, distributionId: UUID): SenderKeyRecord? =
        get("sender-key:${address(sender)}:$distributionId")?.let(::SenderKeyRecord)
}
