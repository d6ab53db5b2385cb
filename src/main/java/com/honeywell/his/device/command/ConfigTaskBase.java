/*
 * Coordinates a configuration run against one device session. It keeps the command items to read
 * or write, the settings and sensor readings gathered, and a small state machine in status and
 * stepMode. beginGetPhase or beginSetPhase moves an idle task (status 0) into the running state
 * and picks read (stepMode 0) or write (stepMode 1) mode; stopConfiguration puts pendingItems back
 * into activeItems and returns the task to idle. advanceIndex steps currentIndex through a command
 * list according to that mode. Extra tasks are tracked by id in a locked set: startDoExtraTask
 * runs each registered id, and finishExtraTasks calls the stored callback once the set is empty.
 */
package com.honeywell.his.device.command;

import android.content.Context;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.Log.LogLevel;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 配置任务基类
 */
abstract public class ConfigTaskBase{
    public interface ExtraTaskCallback {

        /**
         * 额外任务完成回调
         */
        public void onFinished();
    }

    /**
     * Set only through setEnabled; nothing in this class reads it.
     */
    public boolean enabled;

    /**
     * 传感器数据
     */
    protected HashMap<Integer, SensorInfo> sensorReadings = new HashMap<Integer, SensorInfo>();

    /**
     * 设置项列表
     */
    protected List<SettingItem> entries = new ArrayList<>();

    /**
     * 设备命令列表
     */
    protected List<AbstractCalCommand> items = new ArrayList<>();

    public byte subModuleCount = 0;

    /**
     * 根命令项
     */
    protected AbstractCalCommand rootItem;

    /**
     * 当前命令项
     */
    protected AbstractCalCommand currentItem;

    /**
     * 上次命令项
     */
    protected AbstractCalCommand lastItem;

    /**
     * Device session given to the constructor and exposed through getSession.
     */
    protected BaseDevice session;

    /**
     * 活动项列表
     */
    protected List<AbstractCalCommand> activeItems = new ArrayList<>();

    /**
     * 设置项Map
     */
    protected Map<String, Byte> settings = new HashMap<>();

    /**
     * 待处理项列表
     */
    protected List<AbstractCalCommand> pendingItems = new ArrayList<>();

    /**
     * Returned as the live list by getResultItems; this class never fills it.
     */
    protected List<AbstractCalCommand> resultItems = new ArrayList<>();

    /**
     * 获取是否有修改过的命令项
     * @return 是否有修改
     */
    abstract public boolean hasChanges();

    /**
     * 解析响应数据
     * @param data 响应数据
     * @return 设备状态
     */
    abstract public SensorState parseResponse(byte[] data);

    /**
     * 运行额外任务
     * @param id 任务ID
     */
    abstract protected void runExtraTask(int id);

    /**
     * 查找当前命令项
     * @return 命令项
     */
    abstract public AbstractCalCommand findCurrentItem();

    /**
     * 获取命令数量
     * @return 数量
     */
    abstract public int getCount();

    abstract public boolean isReady();

    abstract public boolean isIdle();

    /**
     * 根据命令索引获取命令列表
     * @param cmdIndex 命令索引
     * @return 命令列表
     */
    abstract public List<AbstractCalCommand> getItemsByIndex(int cmdIndex);

    /**
     * 根据校准参数创建命令项
     * @param calIndex 校准参数索引
     * @param inputType 输入类型
     * @return 命令项
     */
    abstract public AbstractCalCommand createItem(int calIndex, byte inputType);

    /**
     * 根据校准参数创建命令项及参数
     * @param calIndex 校准参数索引
     * @param inputType 输入类型
     * @param unit 单位
     * @return 命令项
     */
    abstract public AbstractCalCommand createItemWithValues(int calIndex, byte inputType, byte unit);

    /**
     * 根据命令找到单个命令项
     * @param calIndex 校准参数索引
     * @return 命令项
     */
    abstract public AbstractCalCommand findItemByCmd(int calIndex);

    public AbstractCalCommand getRootItem() {
        return this.rootItem;
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes the task's
     * queue.
     */
    public List<AbstractCalCommand> getActiveItems() {
        return this.activeItems;
    }

    /**
     * 移动待处理项到活动列表
     */
    protected void movePendingToActive() {
        // pendingItems holds the queue as it was before the extra commands went in, so it
        // replaces activeItems.
        if (this.pendingItems.size() > 0) {
            // Reached only with a non-empty pendingItems; an empty one leaves activeItems as it
            // is.
            this.activeItems.clear();
            this.activeItems.addAll(this.pendingItems);
            // Clearing pendingItems makes a second call do nothing until pendingItems is filled
            // again.
            this.pendingItems.clear();
        }
    }

    /**
     * 开始获取阶段 - 从设备读取参数
     */
    public void beginGetPhase() {
        // Only an idle task (status 0) starts a phase. A call while running keeps the current
        // mode, so a running set phase cannot switch to get.
        if (this.status == 0) {
            this.stepMode = 0;
            this.status = 1;
        }
    }

    /**
     * 开始设置阶段 - 向设备写入参数
     */
    public void beginSetPhase() {
        // Same idle check as beginGetPhase; stepMode 1 makes advanceIndex visit only changed
        // items.
        if (this.status == 0) {
            this.stepMode = 1;
            this.status = 1;
        }
    }

    /**
     * 停止配置 - 合并待处理项并重置状态
     */
    public void stopConfiguration() {
        // Pending items are restored before status drops to 0, so a task that reports idle already
        // has its full activeItems list.
        this.movePendingToActive();
        Log.d(LogLevel.ERROR, "mtagg", "stopConfiguration: SETUP_COMMAND_STATUS_IDLE");
        this.status = 0;
    }

    /**
     * 设置使能状态
     */
    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    /**
     * 获取配置命令AbstractCalCommand列表
     */
    public List<AbstractCalCommand> collectEnabledItems() {
        // The root item goes first unconditionally, even when null, followed by items and then
        // activeItems that report a command. An item present in both lists is added twice.
        List<AbstractCalCommand> enabledItems = new ArrayList<>();

        enabledItems.add(this.rootItem);  // 添加根命令

        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                AbstractCalCommand item = this.items.get(i);
                if (item.hasCommand()) {
                    enabledItems.add(item);
                }
            }
        }

        if (this.activeItems != null && this.activeItems.size() > 0) {
            for (int j = 0; j < this.activeItems.size(); j++) {
                AbstractCalCommand item = this.activeItems.get(j);
                if (item.hasCommand()) {
                    enabledItems.add(item);
                }
            }
        }

        return enabledItems;
    }

    /**
     * 查找命令索引和首个数据字节都匹配的命令项
     */
    public List<AbstractCalCommand> findItems(int calIndex, int inputType) {
        // Matches on the write command index and the first request byte. Items with null or empty
        // requestBytes never match. That byte is signed, so a first byte of 0xFF matches
        // inputType -1, never 255.
        List<AbstractCalCommand> matchingItems = new ArrayList<>();

        // items is searched before activeItems, so matches from items come first in the result.
        for (int i = 0; i < this.items.size(); i++) {
            AbstractCalCommand item = this.items.get(i);
            if (item.getWriteCommand().getCmdIndex() == calIndex &&
                    item.getRequestBytes() != null &&
                    item.getRequestBytes().length > 0 &&
                    item.getRequestBytes()[0] == inputType) {
                matchingItems.add(item);
            }
        }

        for (int j = 0; j < this.activeItems.size(); j++) {
            AbstractCalCommand item = this.activeItems.get(j);
            if (item.getWriteCommand().getCmdIndex() == calIndex &&
                    item.getRequestBytes() != null &&
                    item.getRequestBytes().length > 0 &&
                    item.getRequestBytes()[0] == inputType) {
                matchingItems.add(item);
            }
        }

        return matchingItems;
    }

    public List<AbstractCalCommand> getResultItems() {
        return this.resultItems;
    }

    public List<SettingItem> getEntries() {
        return this.entries;
    }

    /**
     * 获取指定的配置项
     */
    public Byte getSetting(String key) {
        return this.settings.get(key);
    }

    /**
     * Ids of extra tasks still outstanding; addId, removeId and finishExtraTasks change or test it
     * under this object's lock.
     */
    private Set<Integer> activeIds = new HashSet<Integer>();

    private ExtraTaskCallback callback;

    protected synchronized void removeId(int id) {
        this.activeIds.remove(id);
    }

    protected synchronized void addId(int id) {
        this.activeIds.add(id);
    }

    /**
     * With no active ids nothing runs and the callback is not invoked from here. The loop runs
     * over a copy of the ids taken under the lock, so ids may be added or removed while it runs.
     */
    public void startDoExtraTask(ExtraTaskCallback cb) {
        // The callback is stored before any task runs, so a task that finishes inside runExtraTask
        // and calls finishExtraTasks already finds it.
        this.callback = cb;

        List<Integer> ids;
        synchronized (this) {
            ids = new ArrayList<Integer>(this.activeIds);
        }
        for (Integer integer : ids) {
            this.runExtraTask(integer.intValue());
        }

    }

    public BaseDevice getSession() {
        return session;
    }

    public boolean hasActiveIds() {
        return this.activeIds.size() > 0;
    }

    protected synchronized void finishExtraTasks() {
        // Fires only once every id has been removed. Clearing the callback means one
        // startDoExtraTask produces at most one onFinished.
        if (this.callback != null && this.activeIds.size() == 0) {
            this.callback.onFinished();
            this.callback = null;
        }
    }

    protected Context context;
    /**
     * 0 selects the read walk in advanceIndex, 1 the changed-only write walk.
     */
    protected int stepMode;
    /**
     * 0 means idle and 1 running; only beginGetPhase, beginSetPhase and stopConfiguration change
     * it here.
     */
    protected int status;
    /**
     * Position in the list passed to advanceIndex; -1 marks a finished read walk.
     */
    protected int currentIndex;


    public ConfigTaskBase(BaseDevice session) {
        super();
        // The context comes from the application singleton, not from the session.
        this.context = MCSApplication.getInstance();
        this.stepMode = 0;
        this.status = 0;
        this.currentIndex = 0;
        this.session = session;
    }

    protected boolean hasMeshSetting()
    {
        // Only the presence of the key matters; the stored value is ignored.
        Byte mesh = this.settings.get("mesh");

        return mesh != null;
    }

    protected boolean hasWirelessSetting()
    {
        Byte wireless =  this.settings.get("wireless");
        return wireless != null;
    }

    /**
     * 移动到下一个要处理的命令项，没有时返回 false
     */
    protected boolean advanceIndex(List<AbstractCalCommand> commands) {
        // In read mode the walk moves forward only past items that report isValid; an invalid item
        // returns true without moving, so it is handled again. Example with three commands at
        // index 2 and valid: 3 <= 2 fails, advanced stays false, currentIndex becomes -1 and false
        // is returned, and later calls return false at once. With stepMode 0 and currentIndex not
        // -1, the list must be non-empty because get(currentIndex) runs first.
        boolean advanced = false;
        if(this.stepMode == 0) {
            if(this.currentIndex == -1) {
                return false;
            }
            if(commands.get(this.currentIndex).isValid()) {
            if(this.currentIndex + 1 <= commands.size() - 1) {
                this.currentIndex++;
                advanced = true;
            }

        }
        else {
                return true;
        }
    }

    else {
            // Write mode moves at least one step, then skips items whose isChanged is false.
            // Example with four commands at index 0 where only index 3 changed: indexes 1 and 2
            // are skipped and true is returned at 3. Passing the end on the first step resets
            // currentIndex to 0; passing it inside the skip loop falls through and sets it to -1.
            ++this.currentIndex;
            if(this.currentIndex >= commands.size()) {
                this.currentIndex = 0;
                return false;
            }

            if(commands.get(this.currentIndex).isChanged()) {
            return true;
    }

            while(this.currentIndex <= commands.size() - 1) {
            if(!commands.get(this.currentIndex).isChanged()) {
            ++this.currentIndex;
            continue;
    }

            return true;
    }
    }

        if(!advanced) {
            this.currentIndex = -1;
        }

            return advanced;
    }

    public HashMap<Integer, SensorInfo> getSensorReadings() {
        return this.sensorReadings;
    }
}
