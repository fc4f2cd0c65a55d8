package stubs.ble;

import static com.belvelia.snapbridge.cmruact.communication.camera.ble.GattUuids.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belvelia.snapbridge.standin.PtpIpCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the camera's Bluetooth LE side (not the real thing). It advertises through the
 * Robolectric scanner shadow and serves the camera GATT service (2000-200B, battery), device info
 * and device name through {@link ShadowCameraGatt}, answering every request a few ms later on its
 * own thread as a real stack does. Pairing follows the scheme of the LsSec-jni stand-in
 * (stubs/native/LsSec-jni/lssec.c): Rs = F('S', Nc, Ns), Rc = F('C', Ns, Nc), session key and IV
 * from HMAC-SHA256(SECRET, 'K' || serverId || clientId). The LSS characteristics other than
 * AUTHENTICATION answer only once paired. Started with {@link #start(String, String)}.
 */
public final class BleCameraPeer {
    static final UUID CCCD = CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR;
    private static final byte[] SECRET = "stand-in pairing".getBytes(StandardCharsets.US_ASCII);
    private static final Map<String, BleCameraPeer> PEERS = new ConcurrentHashMap<>();
    private static final int INSUFFICIENT_AUTHENTICATION = 5;
    private static final int INVALID_LENGTH = 13;
    /** The camera's status characteristic, which the screens watch (BaseActivity's BLE handle). */
    static final UUID STATUS_CHARACTERISTIC = UUID.fromString("00002081-3DD4-4255-8D62-6DC7B9BD5561");

    public final String name;
    public final BluetoothDevice device;
    /** Battery level in percent, served on the battery characteristic. */
    public volatile int battery = 76;
    /** Makes the camera answer the first authentication message with a wrong Rs. */
    public volatile boolean wrongResponse;
    public volatile boolean paired;
    public volatile byte[] clientId;
    public final String ssid = "STANDIN-CAM-0042";
    public final String passphrase = "camera-passphrase";
    /** Last accepted write per characteristic. */
    public final Map<UUID, byte[]> written = new ConcurrentHashMap<>();
    /** The same camera's PTP side (its images, settings), which its RFCOMM link answers with and whose images not yet sent it asks its Wi-Fi link for. */
    public volatile PtpIpCamera camera;
    private int unsentAsked;
    private CameraRfcomm rfcomm;

    private final Context application = RuntimeEnvironment.getApplication();
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "camera-radio");
        thread.setDaemon(true);
        return thread;
    });
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, byte[]> values = new ConcurrentHashMap<>();
    private final Set<UUID> subscribed = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private volatile BluetoothGatt gatt;
    private byte[] clientNonce;
    private byte[] serverNonce;
    private byte[] sessionKey;

    private BleCameraPeer(String name, String address) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::linkUp);
        BluetoothGattService camera = service(CAMERA_SERVICE, AUTHENTICATION_CHARACTERISTIC, POWER_CONTROL_CHARACTERISTIC,
                CLIENT_DEVICE_NAME_CHARACTERISTIC, SERVER_DEVICE_NAME_CHARACTERISTIC, CONNECTION_CONFIGURATION_CHARACTERISTIC,
                CONNECTION_ESTABLISHMENT_CHARACTERISTIC, CURRENT_TIME_CHARACTERISTIC, LOCATION_INFORMATION_CHARACTERISTIC,
                LSS_CONTROL_POINT_CHARACTERISTIC, LSS_FEATURE_CHARACTERISTIC, CABLE_ATTACHMENT_CHARACTERISTIC,
                BATTERY_LEVEL_CHARACTERISTIC, LSS_SERIAL_NUMBER_CHARACTERISTIC, STATUS_CHARACTERISTIC);
        camera.getCharacteristic(AUTHENTICATION_CHARACTERISTIC).addDescriptor(new BluetoothGattDescriptor(CCCD, 0));
        camera.getCharacteristic(LSS_CONTROL_POINT_CHARACTERISTIC).addDescriptor(new BluetoothGattDescriptor(CCCD, 0));
        camera.getCharacteristic(STATUS_CHARACTERISTIC).addDescriptor(new BluetoothGattDescriptor(CCCD, 0));
        services.add(camera);
        services.add(service(DEVICE_INFO_SERVICE, MANUFACTURE_NAME_CHARACTERISTIC, MODEL_NUMBER_CHARACTERISTIC,
                SERIAL_NUMBER_CHARACTERISTIC, HARDWARE_REVISION_CHARACTERISTIC, FIRMWARE_REVISION_CHARACTERISTIC));
        services.add(service(GENERIC_ACCESS_SERVICE, DEVICE_NAME_CHARACTERISTIC));
        values.put(POWER_CONTROL_CHARACTERISTIC, new byte[] {1});
        values.put(LSS_CONTROL_POINT_CHARACTERISTIC, new byte[2]);
        // client serial, power control, Wi-Fi, time, location and battery
        values.put(LSS_FEATURE_CHARACTERISTIC, le(4, 0x1D3));
        values.put(CABLE_ATTACHMENT_CHARACTERISTIC, new byte[] {0});
        // the camera's status word (error and request bits), none set
        values.put(STATUS_CHARACTERISTIC, le(4, 0));
        values.put(SERVER_DEVICE_NAME_CHARACTERISTIC, text(name));
        values.put(DEVICE_NAME_CHARACTERISTIC, text(name));
        values.put(LSS_SERIAL_NUMBER_CHARACTERISTIC, text("00042"));
        values.put(MANUFACTURE_NAME_CHARACTERISTIC, text("Stand-in"));
        values.put(MODEL_NUMBER_CHARACTERISTIC, text("BLE-CAM"));
        values.put(SERIAL_NUMBER_CHARACTERISTIC, text("00042"));
        values.put(HARDWARE_REVISION_CHARACTERISTIC, text("1"));
        values.put(FIRMWARE_REVISION_CHARACTERISTIC, text("1.00"));
        radio.scheduleWithFixedDelay(this::askForWifi, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * As a camera does: once the phone it is paired with has automatic transfer on and the camera
     * holds images not yet sent, it asks for its Wi-Fi link (0x100), and again when one is added.
     */
    private void askForWifi() {
        // read from the application the peer was started in, where the app's settings provider keeps
        // them (a timer of an ended test that asked the content resolver would create the next
        // test's provider)
        boolean on = paired && subscribed.contains(LSS_CONTROL_POINT_CHARACTERISTIC) && 1 == application
                .getSharedPreferences("act_admiral", Context.MODE_PRIVATE).getInt("act_key_auto_import_picture", 0);
        int count = on && camera != null ? camera.unsentCount() : 0;
        if (count > unsentAsked) {
            request(0x100);
        }
        unsentAsked = count;
    }

    public static BleCameraPeer start(String name, String address) {
        BleCameraPeer peer = new BleCameraPeer(name, address);
        PEERS.put(address, peer);
        return peer;
    }

    static BleCameraPeer at(BluetoothDevice device) {
        return PEERS.get(device.getAddress());
    }

    /**
     * Puts an advert in the scanner: with no client id the pairing advert (flags, the 128-bit
     * service UUID, the name); with one the reconnect advert, whose manufacturer data carries the
     * first four bytes of the id and the general discoverable flag.
     */
    public void advertise(byte[] forClientId) {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(2);
        adv.write(1);
        adv.write(6);
        if (forClientId == null) {
            adv.write(17);
            adv.write(7);
            ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            uuid.putLong(CAMERA_SERVICE.getLeastSignificantBits()).putLong(CAMERA_SERVICE.getMostSignificantBits());
            adv.write(uuid.array(), 0, 16);
        } else {
            adv.write(8);
            adv.write(0xFF);
            adv.write(0x99);
            adv.write(0x09);
            adv.write(forClientId, 0, 4);
            adv.write(2);
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        adv.write(nameBytes.length + 1);
        adv.write(9);
        adv.write(nameBytes, 0, nameBytes.length);
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -48, SystemClock.elapsedRealtimeNanos()));
    }

    /** Classic Bluetooth: a discovery the phone starts finds each camera under its name. */
    static void discoveryStarted() {
        for (BleCameraPeer peer : PEERS.values()) {
            peer.post(() -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, peer.device).putExtra(BluetoothDevice.EXTRA_NAME, peer.name)));
        }
    }

    /** Classic Bluetooth: the camera accepts the phone's bond request and is then among its bonded devices. */
    void bond() {
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDING);
        post(() -> {
            shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
            ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
            Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
            bonded.add(device);
            adapter.setBondedDevices(bonded);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        });
    }

    /** The port of the loopback server standing for the camera's RFCOMM channel, started on the first connect. */
    synchronized int rfcommPort() throws java.io.IOException {
        if (rfcomm == null) {
            rfcomm = new CameraRfcomm(this);
        }
        return rfcomm.port();
    }

    /** Raises requests on the control point (bits 0-3 time, 4-7 location, 8-11 connection) and notifies them. */
    public void request(int bits) {
        indicate(LSS_CONTROL_POINT_CHARACTERISTIC, le(2, bits));
    }

    List<BluetoothGattService> services() {
        return services;
    }

    void linkUp(BluetoothGatt gatt) {
        this.gatt = gatt;
        post(() -> callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    void linkDown(BluetoothGatt gatt) {
        post(() -> {
            synchronized (this) {
                paired = false;
                subscribed.clear();
                clientNonce = null;
                sessionKey = null;
            }
            callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    boolean discover(BluetoothGatt gatt) {
        post(() -> callback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    boolean read(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        post(() -> {
            UUID uuid = characteristic.getUuid();
            byte[] value = locked(uuid) ? null : readValue(uuid);
            if (value != null) {
                characteristic.setValue(value);
            }
            callback().onCharacteristicRead(gatt, characteristic, value != null ? BluetoothGatt.GATT_SUCCESS
                    : locked(uuid) ? INSUFFICIENT_AUTHENTICATION : BluetoothGatt.GATT_READ_NOT_PERMITTED);
        });
        return true;
    }

    boolean write(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue().clone();
        post(() -> {
            UUID uuid = characteristic.getUuid();
            int status = locked(uuid) ? INSUFFICIENT_AUTHENTICATION : writeValue(uuid, value);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                written.put(uuid, value);
            }
            callback().onCharacteristicWrite(gatt, characteristic, status);
        });
        return true;
    }

    boolean writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        byte[] value = descriptor.getValue().clone();
        post(() -> {
            if (value[0] != 0) {
                subscribed.add(descriptor.getCharacteristic().getUuid());
            } else {
                subscribed.remove(descriptor.getCharacteristic().getUuid());
            }
            callback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    private boolean locked(UUID uuid) {
        return !paired && !uuid.equals(AUTHENTICATION_CHARACTERISTIC) && characteristic(uuid).getService().getUuid().equals(CAMERA_SERVICE);
    }

    private byte[] readValue(UUID uuid) {
        if (uuid.equals(BATTERY_LEVEL_CHARACTERISTIC)) {
            return new byte[] {(byte) battery};
        }
        if (uuid.equals(CONNECTION_CONFIGURATION_CHARACTERISTIC)) {
            ByteBuffer config = ByteBuffer.allocate(102).order(ByteOrder.LITTLE_ENDIAN);
            // Wi-Fi and Bluetooth settings valid, WPA2, RFCOMM packet size
            config.put((byte) 3).put(encrypt(ssid, 32)).put(encrypt(passphrase, 64)).put((byte) 2).putInt(1024);
            return config.array();
        }
        return values.get(uuid);
    }

    private int writeValue(UUID uuid, byte[] value) {
        if (uuid.equals(AUTHENTICATION_CHARACTERISTIC)) {
            return value.length == 17 ? authenticate(value) : INVALID_LENGTH;
        }
        int length = uuid.equals(CURRENT_TIME_CHARACTERISTIC) ? 10 : uuid.equals(LOCATION_INFORMATION_CHARACTERISTIC) ? 41
                : uuid.equals(LSS_CONTROL_POINT_CHARACTERISTIC) ? 2 : uuid.equals(CLIENT_DEVICE_NAME_CHARACTERISTIC) ? 32
                : uuid.equals(POWER_CONTROL_CHARACTERISTIC) || uuid.equals(CONNECTION_ESTABLISHMENT_CHARACTERISTIC) ? 1 : -1;
        if (length < 0) {
            return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        if (value.length != length && !(length == 32 && value.length < 32)) {
            return INVALID_LENGTH;
        }
        if (uuid.equals(LSS_CONTROL_POINT_CHARACTERISTIC) || uuid.equals(POWER_CONTROL_CHARACTERISTIC)) {
            values.put(uuid, value);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Message 1 (Nc, client id) is answered by an indication 2 (Ns, Rs); message 3 (Nc, Rc) by an
     * indication 4 carrying the server id, after which the session key is set. A wrong message 3
     * drops the link.
     */
    private synchronized int authenticate(byte[] message) {
        byte[] first = Arrays.copyOfRange(message, 1, 9);
        byte[] second = Arrays.copyOfRange(message, 9, 17);
        if (message[0] == 1) {
            clientNonce = first;
            clientId = second;
            serverNonce = randomBytes();
            byte[] response = mac('S', clientNonce, serverNonce);
            if (wrongResponse) {
                response[0] ^= 1;
            }
            indicate(AUTHENTICATION_CHARACTERISTIC, frame(2, serverNonce, response));
        } else if (message[0] == 3 && clientNonce != null && Arrays.equals(first, clientNonce)
                && Arrays.equals(second, Arrays.copyOf(mac('C', serverNonce, clientNonce), 8))) {
            byte[] serverId = randomBytes();
            sessionKey = mac('K', serverId, clientId);
            paired = true;
            indicate(AUTHENTICATION_CHARACTERISTIC, frame(4, new byte[8], serverId));
        } else {
            linkDown(gatt);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private void indicate(UUID uuid, byte[] value) {
        values.put(uuid, value);
        post(() -> {
            if (subscribed.contains(uuid)) {
                BluetoothGattCharacteristic characteristic = characteristic(uuid);
                characteristic.setValue(value);
                callback().onCharacteristicChanged(gatt, characteristic);
            }
        });
    }

    private byte[] encrypt(String text, int length) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sessionKey, 16), "Blowfish"),
                    new IvParameterSpec(Arrays.copyOfRange(sessionKey, 16, 24)));
            return cipher.doFinal(Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] mac(char tag, byte[] a, byte[] b) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            mac.update((byte) tag);
            mac.update(a);
            return Arrays.copyOf(mac.doFinal(b), tag == 'K' ? 32 : 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private BluetoothGattCallback callback() {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        return shadow.getGattCallback();
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService service : services) {
            if (service.getCharacteristic(uuid) != null) {
                return service.getCharacteristic(uuid);
            }
        }
        return null;
    }

    private void post(Runnable answer) {
        radio.execute(() -> {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
            answer.run();
        });
    }

    private byte[] randomBytes() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        return bytes;
    }

    private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID characteristic : characteristics) {
            service.addCharacteristic(new BluetoothGattCharacteristic(characteristic, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        }
        return service;
    }

    private static byte[] frame(int type, byte[] first, byte[] second) {
        return ByteBuffer.allocate(17).put((byte) type).put(first).put(second).array();
    }

    private static byte[] le(int size, int value) {
        return Arrays.copyOf(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), size);
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
