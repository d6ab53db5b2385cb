/*
 * Runs a firmware upgrade of one device as a state machine kept in the action field. startUpgrade
 * loads and caches a FirmwareFile, then sends the open, header check, chunked transfer, verify and
 * install commands one at a time through the DeviceConnector. Each device reply arrives in onData,
 * which picks a response handler by the current action. That handler sets the next action and
 * calls runNextAction, which sends the matching command. Bin entries are handled from the last
 * index down to zero and share offset, blockSize and the counters, while timeouts, retries,
 * delayed steps and UI events all run on a main-looper Handler.
 */
package com.honeywell.his.ha.dc.firmware.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.c.event.DeviceError.ErrorCode;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.firmware.upgrade.FirmwareFile.FileEntry;
import com.honeywell.his.ha.dc.firmware.upgrade.FirmwareFile.FileHeader;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.firmware.upgrade3.UpgradeError;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.Log.LogLevel;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Listens to the session only while a run is active; action 0 means idle and is the only state in
 * which startUpgrade accepts a new run.
 */
public class FirmwareUpgradeManager implements DeviceConnector.DataListener {

	/**
	 * Values of action. The file-finish step uses the literal 5 and the literal 2 is only logged,
	 * so all these values must stay distinct.
	 */
	private static final int OPEN_PROTOCOL_STATE = 1;
	private static final int CHECK_HEAD_INFO_STATE = 3;
	private static final int FIREWARE_TRANSMIT_STATE = 4;
	private static final int VERIFY_TRANSMIT_STATE = 6;
	private static final int GET_TRANSMITTED_RESULT = 7;
	private static final int FIREWARE_INSTALL = 8;


	/**
	 * Cached by getFirmwareFile together with firmwarePath.
	 */
	private FirmwareFile firmware;
	private String firmwarePath;
	/**
	 * Re-parsed by prepareTransfer for each bin; its totalLength sizes the header-check payload.
	 */
	private FirmwareFile.FileHeader header;
	private DeviceConnector session;
	private BaseDevice target;
	private Context context;

	/**
	 * Bin entry in progress. It starts at the last entry and is decremented after each file, so -1
	 * means none are left.
	 */
	private int fileIndex = 0;
	/**
	 * Bins the device reported as verified or already present; install is sent only when this is
	 * above zero.
	 */
	private int verifiedCount = 0;
	private int action = 0;
	/**
	 * Length of the last chunk or header sent; onTransferResponse advances offset by it, so it
	 * must not change between a send and its reply.
	 */
	private short blockSize = 0;
	/**
	 * Byte position within the current bin, relative to its dataOffset.
	 */
	private int offset = 0;
	private int totalSize;
	private int transferredBytes = 0;
	/**
	 * Set from the install request's return value and read by onError to report success when the
	 * link drops after install.
	 */
	private boolean upgradeSucceeded = false;
		/**
		 * Sends the chunk at offset and arms a 2 s retry timer. Chunks are 160 bytes except the
		 * last: with rawSize 400 and offset 320, 320 + 160 exceeds 400, so blockSize becomes 80.
		 * Progress includes the chunk being sent, so with transferredBytes 320 and totalSize 1000
		 * the text is "40.00".
		 */
		private void transferChunk() {


		FirmwareFile.FileEntry file = firmware.getBinEntries().get(fileIndex);
		int remaining = file.rawSize - offset;
		if (offset + DEFAULT_BLOCK_SIZE > file.rawSize) {
			blockSize = (short) remaining;
		}
		else {
			blockSize = DEFAULT_BLOCK_SIZE;
		}
		 String uploadProgress = String.format(Locale.ENGLISH, "%.2f", (float) (transferredBytes + blockSize) / totalSize * 100);
		notifyUi(new TextPair(target, 0, firmware.getFileName(), action, uploadProgress));
		byte[] transLen  = ByteUtils.shortToBytes(blockSize);
		byte[] offSet = ByteUtils.intToBytes(offset);
		byte[] contentBytes = ByteUtils.copyBytes(firmware.fileData, file.dataOffset + offset, blockSize);
		// Payload layout is a 2-byte length, then a 4-byte offset, then the data, at positions 0,
		// 2 and 6.
		byte[] payload = new byte[transLen.length + offSet.length + contentBytes.length];
		System.arraycopy(transLen, 0, payload, 0, 2);
		System.arraycopy(offSet, 0, payload, 2, 4);
		System.arraycopy(contentBytes, 0, payload, 6, contentBytes.length);
		CommandFrame commandFrame = new CommandFrame(CommandType.FIRMWARE_DOWNLOAD.getCmdValue(), payload, CommandType.FIRMWARE_DOWNLOAD.getCmdVer());
		session.sendCommand(commandFrame, 60, true);
		// Cancelled by onTransferResponse when the device echoes this offset; otherwise
		// transferRetryTask sends again.
		handler.postDelayed(transferRetryTask, 2000);
	}

	/**
	 * upgradeSucceeded records only whether the install request was sent; the reply is handled in
	 * onInstallResponse.
	 */
	private void sendInstallCommand() {
		CommandFrame installCommand = new CommandFrame(CommandType.FIRMWARE_INSTALL.getCmdValue(), new byte[] { 0x01 }, CommandType.FIRMWARE_INSTALL.getCmdVer());
		boolean result = session.sendRequest(installCommand, true);
		upgradeSucceeded = result
				;
	}
	/**
	 * Fires 10 s after the verify command if no verify reply removed it, and switches to polling
	 * the result with the get-verify command.
	 */
	Runnable verifyTimeoutTask = new Runnable() {

		@Override
		public void run() {
			action = GET_TRANSMITTED_RESULT;
			runNextAction();
		}
	};

	/**
	 * Runs when a chunk gets no matching reply within 2 s. It resends up to DEFAULT_RETRY_COUNT
	 * (4) times, and on the fifth timeout it reports a transfer failure and goes idle. retryCount
	 * is cleared on each accepted chunk, so the limit applies per chunk.
	 */
	Runnable transferRetryTask = new Runnable() {

		@Override
		public void run() {
			if (retryCount >= DEFAULT_RETRY_COUNT) {
				notifyUi(new IndexHolder(
						target,
						0,
						firmware.getFileName(),
						FIREWARE_TRANSMIT_STATE,
						"Transfer file failed!"));

				resetToIdle();
			} else {
				retryCount++;
				action = FIREWARE_TRANSMIT_STATE;
				runNextAction();
			}
		}
	};

	private int retryCount;


	/**
	 * Message 1, sent by resetToIdle and onError with a 100 ms delay, detaches this listener from
	 * the session on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					stopSession();
					break;
			}
		}
	};



	/**
	 * A null entry list leaves totalSize at 0.
	 */
	private void computeTotalSize() {
		List<FileEntry> entries = firmware.getBinEntries();
		totalSize = 0;
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				totalSize += entries.get(i).rawSize;
			}
		}
	}

	/**
	 * Reply to the get-verify poll. Status 1 counts the bin as verified and moves on to the next
	 * file; any other status reports a verify error and goes idle, after which runNextAction does
	 * nothing because action is 0.
	 */
	private void onCheckVerifyResponse(byte[] data, int length) {
		byte transStatus = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE);
		if (transStatus == 1) {
			// send finish command
			verifiedCount++;
			action = 5;
		} else {
			// 升级失败
			resetToIdle();
			notifyUi(new IndexHolder(
					target,
					0,
					firmware.getFileName(),
					CHECK_HEAD_INFO_STATE,
					UpgradeError.UPGRADE_VERIFY_ERR.getReason()));

		}
		runNextAction();
	}

	private void startSession() {
		session.addListener(this);
	}

	/**
	 * Cancels the retry and verify timers so neither restarts a step after the run ends. The
	 * listener is removed 100 ms later through message 1, not at once.
	 */
	private void resetToIdle() {
		Log.log(LogLevel.ERROR, "kkkk", "resetProcessToIdle");
		action = 0;
		handler.removeCallbacks(transferRetryTask);
		handler.removeCallbacks(verifyTimeoutTask);
		handler.sendEmptyMessageDelayed(1, 100);
	}

	private void resetRetryCount() {
		retryCount = 0;
	}

	/**
	 * Restarts at offset 0 of the bin at fileIndex and parses its header, which sendCheckCommand
	 * needs next; the 512 is replaced before any use.
	 */
	private void prepareTransfer() {

		offset = 0;
		blockSize = 512;
		FileEntry file = firmware.getBinEntries().get(fileIndex);
		header.parse(firmware.fileData, file.dataOffset);
	}

	/**
	 * Called after each bin is verified or skipped. It moves fileIndex down and checks the next
	 * bin if one remains. At the end it installs if at least one bin was verified, and otherwise
	 * reports a head-check error. With 3 bins, indexes 2, 1 and 0 are handled, and the call after
	 * index 0 leaves -1.
	 */
	private void transferFileFinishAction() {
		fileIndex--;
		Log.log(LogLevel.ERROR, "KKKK", "transferFileFinishAction: mUpgradeFirmwareIndex: " + fileIndex + " ---hasBinToUpgrade(): " + hasMoreFiles());
		if (hasMoreFiles()) {
			prepareTransfer();
			action = CHECK_HEAD_INFO_STATE;
			runNextAction(); // 检查下一个firmware文件
		} else if (verifiedCount > 0){
			//升级安装
			action = FIREWARE_INSTALL;
			runNextAction();
		}else {
			// end
			notifyUi(new IndexHolder(
					target,
					0,
					firmware.getFileName(),
					CHECK_HEAD_INFO_STATE,
					UpgradeError.RFP_HEAD_CHECK_ERR.getReason()));

			resetToIdle();
		}
	}



	/**
	 * Reply to the verify command. The timeout is removed only after runNextAction, so a reply
	 * that arrives within 10 s prevents the get-verify poll.
	 */
	private void onVerifyResponse(byte[] data, int length) {
		byte value = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE);
		Log.log(LogLevel.DEBUG, "AreaRAEFWUpgradeManager", "Verify " + value);
		if (value == 1) {
			verifiedCount++;
			action = 5;
		} else {
			// 升级失败
			notifyUi(new IndexHolder(
					target,
					0,
					firmware.getFileName(),
					CHECK_HEAD_INFO_STATE,
					UpgradeError.UPGRADE_VERIFY_ERR.getReason()));

			resetToIdle();
		}
		runNextAction();

		handler.removeCallbacks(verifyTimeoutTask);
	}

	private void stopSession() {
		session.removeListener(this);
	}

	/**
	 * Sent with false as the second argument, unlike the other requests. If no reply removes the
	 * 10 s timer, verifyTimeoutTask runs.
	 */
	private void sendVerifyCommand() {
		CommandFrame verify = new CommandFrame(CommandType.FIRMWARE_VERIFY.getCmdValue(), new byte[] { 1 }, CommandType.FIRMWARE_VERIFY.getCmdVer());
		session.sendRequest(verify, false);

		handler.postDelayed(verifyTimeoutTask, 10000);
	}

	private static final short DEFAULT_BLOCK_SIZE = (short) 160;
	private static final int DEFAULT_RETRY_COUNT = 4;

	/**
	 * The session is looked up here and again in startUpgrade, so each run uses the controller
	 * that is current at its start.
	 */
	public FirmwareUpgradeManager(Context context, BaseDevice device) {
		this.context = context;
		this.target = device;
		this.session = DeviceManager.getInstance(context).getController(device);
	}

	/**
	 * Opens the upgrade protocol with the default version; since action is 1, the reply goes to
	 * onOpenResponse.
	 */
	private void sendOpenCommand() {

		ProtocolManager pm = ProtocolManager.getInstance(context);
		CommandFrame request = new CommandFrame(pm.getCmdValue(), pm.buildPayload(ProtocolManager.DEFAULT_VERSION),
												pm.getCmdVer());
		session.sendRequest(request, true);
		notifyUi(new TextPair(
				target,
				0,
				firmware.getFileName(),
				OPEN_PROTOCOL_STATE,
				"0.001"));
	}

	/**
	 * An empty path skips loading and validates whatever firmware was loaded before; header is
	 * reset only when a path is given.
	 */
	private boolean loadFirmwareFile(String filePath) {
		if (!StringUtil.isEmpty(filePath)) {
			firmware = getFirmwareFile(filePath);

			header = new FileHeader();
		}
		return firmware != null && firmware.isValid();
	}

	/**
	 * Sends the bin's header, which is header.totalLength bytes from its dataOffset, prefixed by
	 * that length as 2 bytes. onCheckResponse then decides whether the bin is transferred or
	 * skipped.
	 */
	private void sendCheckCommand() {
		FileEntry file = firmware.getBinEntries().get(fileIndex);

		blockSize = (short) header.totalLength;
		byte[] length = ByteUtils.shortToBytes(blockSize);
		byte[] bytes = ByteUtils.copyBytes(firmware.fileData, file.dataOffset, blockSize);


		byte[] tmpBytes = new byte[length.length + bytes.length];
		System.arraycopy(length, 0, tmpBytes, 0, 2);
		System.arraycopy(bytes, 0, tmpBytes, 2, bytes.length);
		CommandFrame request = new CommandFrame(CommandType.FIRMWARE_CHECK.getCmdValue(), tmpBytes, CommandType.FIRMWARE_CHECK.getCmdVer());
		session.sendRequest(request, true);
		notifyUi(new TextPair(
				target,
				0,
				firmware.getFileName(),
				CHECK_HEAD_INFO_STATE,
				"0.002"));
	}


	private boolean hasMoreFiles() {

		return fileIndex >= 0;
	}


	/**
	 * Ignored unless idle. A load failure reports state 2 with a file-check error. A file with no
	 * bin entries reports a no-bin error without starting a session. Otherwise the counters are
	 * reset, the last bin is prepared, the listener is added and the open command is sent.
	 */
	public void startUpgrade(String filePath) {
		if (action == 0) {
			resetRetryCount();

			this.session = DeviceManager.getInstance(context).getController(target);
			//解析文件
			if (!loadFirmwareFile(filePath)) {
				notifyUi(new IndexHolder(
						target,
						0,
						firmware != null ? firmware.getFileName() : filePath,
						2,
						UpgradeError.RFP_FILE_CHECK_ERR.getReason()));

				return;
			}
			//根据文件获取升级文件列表
			fileIndex = firmware.getBinEntries().size() - 1;
			//返回是否还有Bin拿来更新
			if (hasMoreFiles()) {
				prepareFileList();
				prepareTransfer();
				action = OPEN_PROTOCOL_STATE;
				startSession();
				runNextAction();
			} else {
				notifyUi(new IndexHolder(
						target,
						0,
						firmware.getFileName(),
						FIREWARE_TRANSMIT_STATE,
						UpgradeError.RFP_FILE_NO_BIN_ERR.getReason()));
			}
		}
	}

	/**
	 * Only disconnects the session; action and the timers are left for other callbacks to reset.
	 */
	public void cancelUpgrade() {
		if (action != 0) {
			session.disconnect();
		}
	}

	private void prepareFileList() {
		fileIndex = (firmware == null) ? -1 : firmware.getBinEntries().size() - 1;
		verifiedCount = 0;
		transferredBytes = 0;
		upgradeSucceeded = false;
		computeTotalSize();
	}

	/**
	 * Sends the command for the current action; action 0 and unknown values do nothing, and 2 only
	 * logs.
	 */
	private void runNextAction() {
		switch (action) {
		case OPEN_PROTOCOL_STATE:
			Log.log(LogLevel.ERROR, "kkkk nextAction", "DCOpenAction start");
			sendOpenCommand();
			Log.log(LogLevel.ERROR, "kkkk nextAction", "DCOpenAction end");


			break;
		case CHECK_HEAD_INFO_STATE:
			Log.log(LogLevel.ERROR, "kkkk nextAction", "checkAction start");
			sendCheckCommand();
			Log.log(LogLevel.ERROR, "kkkk nextAction", "checkAction end");
			break;
		case FIREWARE_TRANSMIT_STATE:
			Log.log(LogLevel.ERROR, "kkkk nextAction", "transferFileAction start");
			transferChunk();
			Log.log(LogLevel.ERROR, "kkkk nextAction", "transferFileAction end");
			break;
		case 5:
			Log.log(LogLevel.ERROR, "kkkk nextAction", "transferFileFinishAction start");
			transferFileFinishAction();
			Log.log(LogLevel.ERROR, "kkkk nextAction", "transferFileFinishAction end");
			break;
		case VERIFY_TRANSMIT_STATE:
			Log.log(LogLevel.ERROR, "kkkk nextAction", "verifyAction start");
			sendVerifyCommand();
			Log.log(LogLevel.ERROR, "kkkk nextAction", "verifyAction end");
			break;
		case GET_TRANSMITTED_RESULT:
			Log.log(LogLevel.ERROR, "kkkk nextAction", "getVerifyAction start");
			sendGetVerifyCommand();
			Log.log(LogLevel.ERROR, "kkkk nextAction", "getVerifyAction end");
			break;
		case FIREWARE_INSTALL:
			Log.log(LogLevel.ERROR, "kkkk nextAction", "firmwareInstallAction start");
			sendInstallCommand();
			Log.log(LogLevel.ERROR, "kkkk nextAction", "firmwareInstallAction end");
			break;
		case 2:
			Log.log(LogLevel.ERROR, "kkkk nextAction", "UPGRADE_STATUS_UPGRADE_CHECK");
			break;
		}
	}

	/**
	 * Status 2, 5 or 6 at TAIL_SIZE skips this bin's transfer, and 5 also counts the bin as
	 * verified; any other status starts the transfer. Either way the next step runs 2 s later on
	 * the handler.
	 */
	private void onCheckResponse(byte[] data, int length) {

		if (data[CommandFrame.TAIL_SIZE] == 2 || data[CommandFrame.TAIL_SIZE] == 5 ||data[CommandFrame.TAIL_SIZE] == 6) {
			if (data[CommandFrame.TAIL_SIZE] == 5){
				verifiedCount++;
			}
			action = 5;
			Log.log(LogLevel.ERROR, "AreaRAEFWUpgradeManager", "状态异常，状态值： "+data[CommandFrame.TAIL_SIZE]+"---mUpgradeFirmwareIndex: " + fileIndex);
		}else {
			action = FIREWARE_TRANSMIT_STATE;
			Log.log(LogLevel.ERROR, "AreaRAEFWUpgradeManager", "kkkk 收到check head response 休息2秒后发content---mUpgradeFirmwareIndex: " + fileIndex);
		}
		Runnable r = new Runnable() {

			@Override
			public void run() {
				runNextAction();
			}
		};
		handler.postDelayed(r, 2 * 1000);
	}

	/**
	 * The device replies with an offset read at TAIL_SIZE. If it equals the offset just sent, the
	 * chunk is accepted: offset and transferredBytes grow by blockSize, and once offset reaches
	 * rawSize the verify step follows; otherwise the next chunk is sent. A different offset leaves
	 * the state unchanged, so the same chunk is sent again.
	 */
	private void onTransferResponse(byte[] data, int length) {
		int newOffset = ByteUtils.readInt(data, CommandFrame.TAIL_SIZE, false);
		if (newOffset == offset) {
			resetRetryCount();
			handler.removeCallbacks(transferRetryTask);
			FileEntry file = firmware.getBinEntries().get(fileIndex);
			offset += blockSize;
			transferredBytes += blockSize;
			if (offset >= file.rawSize) {
				//刷写完成，校验阶段
				action = VERIFY_TRANSMIT_STATE;
				Log.log(LogLevel.ERROR, "AreaRAEFWUpgradeManager", "Enter Verify " + offset + " " + file.rawSize);
			}
		} else {
			//重刷
			Log.log(LogLevel.ERROR, "AreaRAEFWUpgradeManager", "Rewrite firmware");
		}

		runNextAction();
	}

	private void sendGetVerifyCommand() {
		CommandFrame verify = new CommandFrame(CommandType.FIRMWARE_GET_VERIFY.getCmdValue(), new byte[] { 1 }, CommandType.FIRMWARE_GET_VERIFY.getCmdVer());
		session.sendRequest(verify, true);
	}

	/**
	 * Ack 1 moves on to the header check of the current bin; anything else reports a verify error
	 * for the open state and goes idle.
	 */
	private void onOpenResponse(byte[] data, int length) {
		byte ack = data[CommandFrame.TAIL_SIZE];
		Log.log(LogLevel.DEBUG, "AreaRAEFWUpgradeManager", "ackValue:" + ack);
		if (ack == 1) {
			//解析升级包
			action = CHECK_HEAD_INFO_STATE;
			runNextAction();
		} else {
			// 升级失败
			notifyUi(new IndexHolder(
					target,
					0,
					firmware.getFileName(),
					OPEN_PROTOCOL_STATE,
					UpgradeError.UPGRADE_VERIFY_ERR.getReason()));

			resetToIdle();
		}
	}

	/**
	 * resetToIdle runs first, so action is already 0 when the success event is built and the event
	 * carries state 0.
	 */
	private void onInstallResponse(byte[] data, int length) {
		resetToIdle();
		notifyUi(new IndexHolder(
				target,
				0,
				firmware.getFileName(),
				action,
				UpgradeError.UPGRADE_SUCCESS.getReason()));
	}

	/**
	 * Events are handed to AppManager from the main looper.
	 */
	private void notifyUi(final Object result) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				AppManager.getInstance(context).post(result);
			}
		});
	}

	/**
	 * Replies are routed by action, so only one command may be outstanding at a time; replies that
	 * arrive while idle or in state 5 are dropped.
	 */
	@Override
	public void onData(byte[] data, int length) {
		switch (action) {
		case OPEN_PROTOCOL_STATE:
			onOpenResponse(data, length);
			break;
		case CHECK_HEAD_INFO_STATE:
			onCheckResponse(data, length);
			break;
		case FIREWARE_TRANSMIT_STATE:
			onTransferResponse(data, length);
			break;
		case VERIFY_TRANSMIT_STATE:
			onVerifyResponse(data, length);
			break;
		case GET_TRANSMITTED_RESULT:
			onCheckVerifyResponse(data, length);
			break;
		case FIREWARE_INSTALL:
			onInstallResponse(data, length);
			break;
		}
	}

	/**
	 * Ignored when idle. If the install request had been sent, the error is reported as success;
	 * otherwise it is reported as a failure in state 4.
	 */
	@Override
	public void onError(ErrorCode error) {
		if (action != 0) {
			handler.removeCallbacks(verifyTimeoutTask);
			resetToIdle();
			if (upgradeSucceeded) {
				notifyUi(new IndexHolder(target, 0, firmware.getFileName(), 0, "Upgrade Succeeded!"));
			} else {
				notifyUi(new IndexHolder(target, 0, firmware.getFileName(), 4, error.getReason()));
			}
			handler.sendEmptyMessageDelayed(1, 100);
		}
	}

	/**
	 * Returns the cached FirmwareFile when filePath equals the last path, and otherwise builds a
	 * new one. The check is repeated under the lock on this manager so that concurrent callers
	 * with the same new path build it once.
	 */
	public FirmwareFile getFirmwareFile(String filePath){
		if (firmware == null || !Objects.equals(filePath, firmwarePath)) {
			synchronized (this) {
				if (firmware == null || !Objects.equals(filePath, firmwarePath)) {
					firmware = new FirmwareFile(filePath);
					firmwarePath = filePath;
				}
			}

		}
		return firmware;
	}
}
