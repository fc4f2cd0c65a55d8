/*
 * Implements CameraChannel over two TCP connections to the same camera address and port: a command
 * connection for operations, responses and data, and an event connection for events and probes.
 * initialize must run first; it connects the command socket, sends an Init Command Request with
 * this host's GUID and name, reads the acknowledgement (session ID, camera GUID, name, flags),
 * then connects the event socket and sends an Init Event Request carrying that session ID. Every
 * packet starts with an 8-byte little-endian header of total length and type. probe can stash an
 * event in pendingEvent, which the next receiveEvent returns first.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptpip.transport;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.CameraChannel;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

/**
 * CameraChannel for Wifi
 */
public final class WifiChannel implements CameraChannel {

	/**
	 * チャンク最大サイズ(固定)
	 */
	public static final Integer MAX_CHUNK_SIZE = 65536;

	/**
	 * コンストラクタで指定したGUID
	 */
	private UUID guid;

	/**
	 * コンストラクタで指定したホスト名
	 */
	private String hostName;

	/**
	 * 接続状態([true:接続済／false:未接続])
	 */
	private boolean connected = false;

	/**
	 * TcpConnection
	 */
	private TcpConnection commandConnection;

	/**
	 * TcpConnection
	 */
	private TcpConnection eventConnection;

	/**
	 * カメラセッションID
	 */
	private int sessionId;

	/**
	 * カメラGUID
	 */
	private UUID cameraGuid;

	/**
	 * カメラ固有の名前
	 */
	private String cameraName;

	/**
	 * フラグ
	 */
	private int cameraFlags;

	/**
	 * 接続拒否の理由
	 */
	private Integer rejectReason;

	/**
	 * プローブ中に受信したイベントパケット
	 */
	private ResponsePacket pendingEvent = null;

	/**
	 * オペレーションコードごとにOperationRequestへ書き込む値（未登録は1）
	 */
	HashMap<Short, Integer> responseCounts;

	/**
	 * コンストラクタ
	 *
	 * @param cameraAddress    IPアドレス指定
	 * @param cameraPort       ポート指定
	 * @param GUID             GUID
	 * @param friendlyHostName ホスト名
	 */
	public WifiChannel(String cameraAddress, int cameraPort, UUID GUID, String friendlyHostName) {
		// Both connections target the same address and port, but neither is opened here;
		// initialize connects them.
		this.guid = GUID;
		this.hostName = friendlyHostName;
		if (commandConnection == null) {
			commandConnection = new TcpConnection(cameraAddress, cameraPort);
		}
		if (eventConnection == null) {
			eventConnection = new TcpConnection(cameraAddress, cameraPort);
		}

		responseCounts = new HashMap<>();
		// Codes listed here get 2 in the extra Operation Request field that sendOperation writes;
		// any other code gets 1.
		responseCounts.put((short) 4118, 2);
		responseCounts.put((short) -27387, 2);
		responseCounts.put((short) -27386, 2);
		responseCounts.put((short) -27385, 2);
	}

	/**
	 * 接続状態の設定
	 *
	 * @param connected true:接続／false:切断(未接続)
	 */
	private synchronized void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * EventPacketの受信
	 *
	 * @param length ペイロード長
	 * @param packet 受信イベントパケットの格納先
	 * @return true:受信成功／false:受信失敗
	 */
	private boolean readResponsePacket(int length, ResponsePacket packet) {
		// The length passed in is the header length minus 8, so a negative value means a header
		// too short to be valid, and nothing is read.
		if (length < 0) {
			return false;
		}
		ByteBuffer dataByteBuffer = ByteBuffer.allocate(length);

		// readFully leaves the buffer flipped and little-endian, so the gets below read from its
		// start.
		boolean result = readFully(eventConnection, dataByteBuffer, 1000);
		// A zero-length payload succeeds without touching the packet, which keeps whatever fields
		// it already had.
		if (length > 0 && result) {
			if (length < 2 + 4) {
				return false;
			}
			packet.code = dataByteBuffer.getShort();
			packet.transactionId = dataByteBuffer.getInt();
			// Example: a 14-byte payload holds a 2-byte code, a 4-byte ID and (14 − 6) / 4 = 2
			// parameters; a 15-byte payload also gives 2, and its trailing byte is ignored.
			int paramCount = Math.max(0, (length - 2 - 4) / 4);

			int[] params = new int[paramCount];
			for (int i = 0; i < params.length; i++) {
				params[i] = dataByteBuffer.getInt();
			}

			packet.setParams(params);
		}
		return result;
	}

	/**
	 * パケットヘッダーの受信
	 *
	 * @param connection TcpConnection
	 * @param header     パケットヘッダー
	 * @param timeout    タイムアウト(ミリ秒)
	 * @return true:受信成功／false:受信失敗
	 */
	private static boolean readHeader(TcpConnection connection, PacketHeader header, int timeout) {
		if (connection == null) {
			return false;
		}

		boolean ret = false;

		// ヘッダーのByte配列を取得（長さ4バイト + タイプ4バイト）
		byte[] buffer = new byte[8];
		ret = connection.readExactly(buffer, buffer.length, timeout);
		if (ret) {
			ByteBuffer value = ByteBuffer.wrap(buffer);
			value.order(ByteOrder.LITTLE_ENDIAN);
			// The length includes the 8 header bytes, so callers subtract 8 to get the payload
			// size.
			header.length = value.getInt();
			header.type = value.getInt();
		}
		return ret;
	}

	/**
	 * 任意長のByteBufferを格納する。
	 *
	 * @param connection TcpConnection
	 * @param dst        Dst
	 * @param timeout    タイムアウト(ミリ秒)
	 * @return true:成功／false:失敗
	 */
	private static boolean readFully(TcpConnection connection, ByteBuffer dst, int timeout) {
		boolean ret = false;

		if (connection == null) {
			return false;
		}
		if (dst == null) {
			return false;
		}

		int length = dst.capacity();
		// A zero-capacity buffer is a success with nothing read, which lets callers pass empty
		// payloads straight through.
		if (length <= 0) {
			return true;
		}

		dst.order(ByteOrder.LITTLE_ENDIAN);

		if (length > 0) {

			int chunkLength = 65540;
			byte[] buffer;

			// 大きなデータは小さなチャンクで、長いタイムアウトで読む
			if (length >= 1048576) {

				// Example: a 2,000,000-byte buffer is read in 390 chunks of 5,124 bytes plus one
				// of 1,640, each with a 30-second timeout; a 100-byte buffer takes a single read
				// with the caller's timeout.
				chunkLength = 5124;
				timeout = 30000;
			}

			buffer = new byte[chunkLength];
			int size = 0;

			while (length > 0) {

				size = Math.min(length, chunkLength);

				ret = connection.readExactly(buffer, size, timeout);
				if (!ret) {
					break;
				}

				// Chunks are copied in order, so the buffer position reaches its capacity when
				// every chunk succeeds.
				dst.put(buffer, 0, size);
				length = length - size;
			}
		}

		if (ret) {
			// Flipping only on success readies the buffer to be read from position 0; after a
			// failure the position stays where the last copy ended.
			dst.flip();
		}

		return ret;
	}

	/**
	 * 初期コマンド送信
	 *
	 * @return true:成功／false:失敗
	 */
	private boolean sendInitCommand() {
		boolean ret = false;

		if (commandConnection != null) {

			boolean bParcel = false;
			int hostNameLength = 0;
			int bufferSize = 0;
			try {
				// The name is encoded as UTF-16LE plus a 2-byte zero terminator. Example: a
				// 3-character name is 6 bytes, so hostNameLength is 8 and bufferSize is 8 + 16 + 8
				// + 4 = 36.
				hostNameLength = hostName.getBytes("UTF-16LE").length + 2;
				// ヘッダー + GUID + ホスト名 + 末尾の値
				bufferSize = 8 + 16 + hostNameLength + 4;
				bParcel = true;
			} catch (UnsupportedEncodingException ex) {
				Log.getStackTraceString(ex);
			}

			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			if (bParcel) {
				buffer.putInt(bufferSize);
				// PTP/IP Init Command Request type = 0x00000001
				buffer.putInt(1);
				// The GUID is the one field written big-endian, most significant half first; the
				// order then returns to little-endian for the name and chunk size.
				buffer.order(ByteOrder.BIG_ENDIAN);
				buffer.putLong(guid.getMostSignificantBits());
				buffer.putLong(guid.getLeastSignificantBits());
				buffer.order(ByteOrder.LITTLE_ENDIAN);

				try {
					byte[] hostNameBytes = hostName.getBytes("UTF-16LE");
					byte[] nameBytes = new byte[hostNameLength];

					// 末尾を0で終端する
					System.arraycopy(hostNameBytes, 0, nameBytes, 0, hostNameLength - 2);
					nameBytes[nameBytes.length - 2] = 0;
					nameBytes[nameBytes.length - 1] = 0;
					buffer.put(nameBytes);
					ret = true;

				} catch (UnsupportedEncodingException ex) {
					Log.getStackTraceString(ex);
				}
			}
			if (ret) {
				// MAX_CHUNK_SIZE fills the final 4 bytes reserved in bufferSize.
				buffer.putInt(MAX_CHUNK_SIZE);

				ret = commandConnection.write(buffer.array());
			}
		}
		return ret;
	}

	/**
	 * チャンネルのオープン状態を取得
	 *
	 * @return オープン状態[true:接続済／false:未接続]
	 */
	private synchronized boolean isConnected() {
		return connected;
	}

	/**
	 * チャンネルの初期化
	 *
	 * @return true:成功／false:失敗
	 */
	@Override
	public final boolean initialize() {
		boolean ret = false;

		// Connection
		if (commandConnection != null) {
			// Each step runs only if every earlier one succeeded, so the first failure skips the
			// rest and ends with setConnected(false).
			ret = commandConnection.connect();
		}
		if (ret) {
			ret = sendInitCommand();
		}

		if (ret) {
			if (commandConnection == null) {
				ret = false;
			} else {
				PacketHeader preTransactionHeader = new PacketHeader();
				ret = readHeader(commandConnection, preTransactionHeader, 10000);

				if (ret) {
					int payloadSize = preTransactionHeader.length - 8;

					ByteBuffer payloadBuffer = ByteBuffer.allocate(Math.max(payloadSize, 0));
					// A header length below 8 gives a negative payload size and fails before any
					// read.
					ret = payloadSize >= 0 && (boolean)readFully(commandConnection, payloadBuffer, 10000);
					// Only types 2 and 5 are examined; any other type with a readable payload lets
					// initialization continue.
					if (payloadSize > 0 && ret) {

						// Init Command Ack
						if (preTransactionHeader.type == 2) {
							// The ack needs at least a 4-byte session ID, a 16-byte GUID and
							// 4-byte flags; whatever lies between the GUID and the flags is the
							// camera name.
							if (payloadSize < 4 + 16 + 4) {
								ret = false;
							} else {
								sessionId = payloadBuffer.getInt();

								byte[] temp = new byte[16];
								payloadBuffer.get(temp, 0, 16);
								ByteBuffer guidBuffer = ByteBuffer.wrap(temp);
								// The camera GUID is read big-endian from a separately wrapped
								// copy, matching how this side wrote its own GUID.
								cameraGuid = new UUID(guidBuffer.getLong(), guidBuffer.getLong());

								// Example: a header length of 60 leaves a 52-byte payload and 60 −
								// 8 − 4 − 16 − 4 = 28 name bytes, which is 14 UTF-16 characters.
								int cameraNameSize = preTransactionHeader.length - 8 - 4 - 16 - 4;
								temp = new byte[cameraNameSize];
								payloadBuffer.get(temp, 0, cameraNameSize);
								cameraName = new String(temp, StandardCharsets.UTF_16LE);

								cameraFlags = payloadBuffer.getInt();
							}
						// Init Fail
						} else if (preTransactionHeader.type == 5) {
							// Type 5 rejects the connection; the reason is kept in rejectReason (0
							// if the payload is shorter than 4 bytes) and initialization fails.
							rejectReason = (payloadSize >= 4) ? payloadBuffer.getInt() : 0;
							StringBuilder sb = new StringBuilder();
							sb.append("InitCommandAck reason = ").append(rejectReason.toString());
							ret = false;
						}
					}
				}
			}
		}

		if (ret) {
			// Event接続
			if (eventConnection != null) {
				ret = eventConnection.connect();
			}
		}
		if (ret) {
			if (eventConnection != null) {

				int bufferSize = 4 * 3; // For dataType + dataLength + sid

				ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				buffer.putInt(bufferSize);
				// Init Event Request
				buffer.putInt(3);
				// The event connection is tied to the command session by sending the session ID
				// taken from the ack.
				buffer.putInt(sessionId);

				ret = eventConnection.write(buffer.array());
			} else {
				ret = false;
			}
		}

		if (ret) {
			if (eventConnection == null) {
				ret = false;
			} else {
				PacketHeader header = new PacketHeader();
				ret = readHeader(eventConnection, header, 10000);

				if (ret) {
					int payloadSize = header.length - 8;

					// The event reply payload is only inspected for type 5; any other type, or an
					// empty payload, counts as success.
					if (payloadSize > 0) {
						ByteBuffer payloadBuffer = ByteBuffer.allocate(payloadSize);
						ret = (boolean)readFully(eventConnection, payloadBuffer, 10000);

						// Init Fail
						if (ret && header.type == 5) {
							rejectReason = (payloadSize >= 4) ? payloadBuffer.getInt() : 0;
							StringBuilder sb = new StringBuilder();
							sb.append("InitEventAck reason = ").append(rejectReason.toString());
							ret = false;
						}
					}
				}
			}
		}
		// The connected flag reflects the whole sequence, so isOpen and isReady report true only
		// after every step succeeded.
		setConnected(ret);
		return ret;
	}

	/**
	 * トランザクションの受信
	 *
	 * @param inout 受信したレスポンスまたはデータの格納先
	 * @return true:成功／false:失敗
	 */
	@Override
	public final boolean receiveTransaction(final Transaction inout) {
		if (commandConnection == null) {
			return false;
		}

		PacketHeader transactionHeader = new PacketHeader();
		// The result is not checked here: on failure the header keeps type 0, which matches
		// neither branch, so false is returned.
		readHeader(commandConnection, transactionHeader, 10000);

		boolean ret = false;
		// Operation Response
		if (transactionHeader.type == 7) {
			// The response packet is attached before its payload is read, so after a failed read
			// the caller still finds a packet with zeroed fields.
			inout.type = 0;

			// Response payload data
			OperationPacket responsePacket = new OperationPacket();
			inout.response = responsePacket;

			int payloadSize = transactionHeader.length - 8;

			ByteBuffer payloadBuffer = ByteBuffer.allocate(Math.max(payloadSize, 0));
			// A payload of zero bytes returns true with an empty response packet.
			ret = payloadSize >= 0 && (boolean)readFully(commandConnection, payloadBuffer, 10000);

			if (payloadSize > 0 && ret) {
				if (payloadSize < 2 + 4) {
					return false;
				}

				responsePacket.code = payloadBuffer.getShort();
				responsePacket.transactionId = payloadBuffer.getInt();

				StringBuilder sb = new StringBuilder();
				sb.append("WIFI PTP Response : ResponseID = 0x").append(Integer.toHexString(responsePacket.code)).append(" Success");

				// レスポンスコード(2バイト)とトランザクションID(4バイト)を除いた残りがパラメータ
				int paramCount = (payloadSize - 2 - 4) / 4;

				// Example: a 14-byte payload gives (14 − 6) / 4 = 2 parameters after the code and
				// ID.
				int[] params = new int[paramCount];
				for (int i = 0; i < params.length; i++) {
					params[i] = payloadBuffer.getInt();
				}

				responsePacket.setParams(params);
			}

		// Start Data
		} else if (transactionHeader.type == 9) {
			// type 1 marks data; the Start Data payload gives the transaction ID and the total
			// data length as a 64-bit value.
			inout.type = 1;
			DataPacket dataPacket = new DataPacket();
			inout.data = dataPacket;

			int payloadSize = transactionHeader.length - 8;

			ByteBuffer payloadBuffer = ByteBuffer.allocate(Math.max(payloadSize, 0));
			boolean startRead = payloadSize >= 0 && readFully(commandConnection, payloadBuffer, 10000);

			long totalDataLength = 0;
			if (payloadSize > 0 && startRead) {
				if (payloadSize < 4 + 8) {
					return false;
				}
				dataPacket.transactionId = payloadBuffer.getInt();
				totalDataLength = payloadBuffer.getLong();
			}
			// The total must fit in one Java array, since the whole transfer is collected into a
			// single buffer.
			if (totalDataLength < 0 || totalDataLength > Integer.MAX_VALUE) {
				return false;
			}

			ByteBuffer buffer = ByteBuffer.allocate((int)totalDataLength);

			// ヘッダーの受信に失敗した場合は失敗とする
			while (true) {
				// Data (10) and End Data (12) packets follow until End Data arrives; each payload
				// starts with the transaction ID, which must match the Start Data one, and the
				// rest is appended. Example: a 10-byte total could come as a Data packet of length
				// 18 (payload 10, 6 data bytes), then End Data of length 16 (payload 8, 4 data
				// bytes).
				if (readHeader(commandConnection, transactionHeader, 10000)) {

					// Data(10) / End Data(12) 以外は失敗
					if (transactionHeader.type != 10 && transactionHeader.type != 12) {
						return false;
					}

					payloadSize = transactionHeader.length - 8;
					// A chunk too short to hold the ID, or larger than the space left in the
					// buffer, fails the whole transaction.
					if (payloadSize < 4 || payloadSize - 4 > buffer.remaining()) {
						return false;
					}

					payloadBuffer.clear();
					payloadBuffer = ByteBuffer.allocate(payloadSize);
					boolean chunkRead = readFully(commandConnection, payloadBuffer, 10000);
					if (payloadSize <= 0 || !chunkRead || dataPacket.transactionId != payloadBuffer.getInt()) {
						return false;
					}

					payloadSize = transactionHeader.length - 8 - 4;
					byte[] data = new byte[payloadSize];
					payloadBuffer.get(data, 0, payloadSize);

					buffer.put(data);
					if (transactionHeader.type == 12) {
						// The payload is the buffer's whole backing array, so its length equals
						// the announced total.
						dataPacket.setPayload(buffer.array());
						return true;
					}
				} else {
					return false;
				}
			}
		}
		return ret;
	}

	/**
	 * データの送信
	 *
	 * @param in 送信データ
	 * @return true:成功／false:失敗
	 */
	@Override
	public final boolean sendData(final DataPacket in) {
		boolean ret = false;

		if (commandConnection != null) {
			// A 20-byte Start Data packet announces the transaction ID and the 64-bit payload
			// length, then a single End Data packet carries the ID and all payload bytes, with no
			// Data packets in between.
			ByteBuffer buffer = ByteBuffer.allocate(20);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putInt(20);
			// Start Data
			buffer.putInt(9);
			buffer.putInt(in.transactionId);
			buffer.putLong(in.payload.length);
			ret = commandConnection.write(buffer.array());

			if (ret) {
				// Example: a 100-byte payload gives an End Data packet of 8 + 4 + 100 = 112 bytes.
				int length = 8 + 4 + in.payload.length;
				ByteBuffer payBuffer = ByteBuffer.allocate(length);
				payBuffer.order(ByteOrder.LITTLE_ENDIAN);
				payBuffer.putInt(length);
				// End Data
				payBuffer.putInt(12);
				payBuffer.putInt(in.transactionId);
				payBuffer.put(in.payload);
				ret = commandConnection.write(payBuffer.array());
			}
		}

		return ret;
	}

	/**
	 * イベント受信
	 *
	 * @param outInEventPacket 受信イベント用クラス
	 * @return true:成功／false:失敗
	 */
	@Override
	public final boolean receiveEvent(final ResponsePacket outInEventPacket) {

		// Receive an event.
		boolean ret = true;

		if (outInEventPacket == null) {
			ret = false;
		} else if (eventConnection == null) {
			ret = false;
		} else {
			// An event caught by probe is returned first without reading the socket, and is
			// cleared so it is delivered only once.
			if (pendingEvent == null) {

				PacketHeader header = new PacketHeader();
				// The 1-second timeout keeps this usable for polling; a timeout just returns
				// false.
				ret = readHeader(eventConnection, header, 1000);

				if (ret) {
					// Event
					if (header.type == 8) {
						ret = readResponsePacket(header.length - 8, outInEventPacket);
					} else {
						StringBuilder sb = new StringBuilder();
						sb.append("receiveEvent Err type = ").append(header.type);
						int payloadSize = header.length - 8;
						// A packet of another type has its payload read and dropped so the next
						// read starts at a header, but the call still fails.
						if (payloadSize > 0) {
							ByteBuffer payloadBuffer = ByteBuffer.allocate(payloadSize);
							readFully(eventConnection, payloadBuffer, 1000);
						}
						ret = false;
					}
				}
			} else {
				// Set the pending event to the return value.
				outInEventPacket.code = pendingEvent.code;
				outInEventPacket.transactionId = pendingEvent.transactionId;
				// The params array is shared with the pending packet rather than copied.
				outInEventPacket.setParams(pendingEvent.params);

				pendingEvent = null;
			}
		}
		return ret;
	}

	/**
	 * オペレーションの送信
	 *
	 * @param in 送信コマンド
	 * @return true:成功／false:失敗
	 */
	@Override
	public final boolean sendOperation(final OperationPacket in) {
		boolean ret = false;

		if (commandConnection != null) {

			// ヘッダー + 値 + コード + トランザクションID + パラメータ
			int length = 8 + 4 + 2 + 4 + 4 * in.params.length;
			ByteBuffer buffer = ByteBuffer.allocate(length);
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			buffer.putInt(length);
			// Operation Request
			buffer.putInt(6);
			// コードごとの値（未登録は1）を書き込む
			Integer myInteger = responseCounts.get(in.code);
			// Looked up by the code boxed as a Short; codes absent from responseCounts get 1.
			buffer.putInt((myInteger != null) ? myInteger : 1);
			buffer.putShort(in.code);
			buffer.putInt(in.transactionId);
			for (int i = 0; i < in.params.length; i++) {
				buffer.putInt(in.params[i]);
			}
			ret = commandConnection.write(buffer.array());
		}
		return ret;
	}

	/**
	 * Close
	 */
	@Override
	public final void close() {
		// Both sockets are shut even if one fails, since disconnect catches its own errors; the
		// flag then reports the channel closed.
		if (commandConnection != null) {
			commandConnection.disconnect();
		}
		if (eventConnection != null) {
			eventConnection.disconnect();
		}
		setConnected(false);
	}

	/**
	 * チャンネルの状態取得<br>
	 * チャンネルが[OPEN]の場合にtrue
	 *
	 * @return 結果
	 */
	@Override
	public final boolean isOpen() {
		return isConnected();
	}

	/**
	 * チャンネルの状態取得<br>
	 * チャンネルの状態が、[利用可] の場合にtrue : [利用可]以外はfalse
	 *
	 * @return true:[OPEN]
	 */
	@Override
	public final boolean isReady() {
		return isConnected();
	}

	/**
	 * チャンネルの状態取得
	 *
	 * @return 常にfalse
	 */
	@Override
	public final boolean isBusy() {
		return false;
	}

	/**
	 * プローブ送信
	 *
	 * @return 結果
	 */
	@Override
	public final boolean probe() {

		int bufferSize = 8;

		// Probe generate to byte array.
		boolean ret = true;
		if (eventConnection != null) {
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// A Probe Request is a bare header: length 8 and type 13.
			buffer.putInt(8);
			// Probe Request
			buffer.putInt(13);
			ret = eventConnection.write(buffer.array());
		} else {
			ret = false;
		}

		// Receive the probe response.
		if (ret) {
			if (eventConnection == null) {
				ret = false;
			} else {
				PacketHeader header = new PacketHeader();
				// Any readable header on the event connection counts as an answer; only a missing
				// or unreadable header fails the probe and marks the channel disconnected.
				ret = readHeader(eventConnection, header, 10000);

				if (ret) {
					// Probe Response 以外
					if (header.type != 14) {

						StringBuilder sb = new StringBuilder();
						sb.append("ProbeResponse fail 2");
						sb.append("   ");
						sb.append(header.type);

						// An event that arrives in place of the probe response is saved for the
						// next receiveEvent; other types have their payload discarded so the
						// stream stays aligned on headers.
						int payloadSize = header.length - 8;
						// イベントは次回のreceiveEventで返すため保持する
						if (header.type == 8) {
							pendingEvent = new ResponsePacket();
							readResponsePacket(payloadSize, pendingEvent);
						} else if (payloadSize > 0) {
							ByteBuffer payloadBuffer = ByteBuffer.allocate(payloadSize);
							readFully(eventConnection, payloadBuffer, 1000);
						}
					}
				}
			}
		}

		// Probe が受信できていないと切断とする。
		setConnected(ret);

		return ret;
	}
}
