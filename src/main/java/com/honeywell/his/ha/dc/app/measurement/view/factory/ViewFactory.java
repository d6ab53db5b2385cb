/*
 * Static factory that picks the continuous-sampling, snapshot or specific-mode view class matching
 * the concrete class of the device. Each method tests instanceof in a fixed order and the first
 * match wins, so reordering the checks would change the result for a device that matches more than
 * one. Continuous-sampling and specific-mode views get the device cast to its concrete type, while
 * snapshot views get it as a BaseDevice.
 */
package com.honeywell.his.ha.dc.app.measurement.view.factory;

import android.content.Context;

import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.BWSoloContinueSamplingView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.BWUltraContinuousSamplingView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.BaseContinuousSamplingView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.MultiRAEContinuousSamplingView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.RaccoonContinuousSamplingView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.ThreeGPIDContinuousSamplingView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.BWSoloSnapShotView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.BWUltraSnapShotView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.BaseSnapShotView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.MultiRAESnapShotView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.RaccoonSnapShotView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.ThreeGPIDSnapShotView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.specific_mode.BaseSpecificModeView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.specific_mode.MultiRAESpecificModView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.specific_mode.ThreegpidSpecificModView;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;

/**
 * 用于根据不同的type 创建不同的view
 */
public class ViewFactory {
    /**
     * The listener is passed unchanged to whichever view is built.
     */
    public static BaseContinuousSamplingView createContinuousSamplingView(Context context, BaseContinuousSamplingView.SamplingListener samplingListener,
                                                                          BaseDevice device) {
        // The order is SensorDevice, DeviceInfo, BwUltraDevice, BWSoloDevice; any other device
        // goes to the Raccoon branch.
        if (device instanceof SensorDevice) {
            return new ThreeGPIDContinuousSamplingView(context, samplingListener, (SensorDevice) device);
        } else if (device instanceof DeviceInfo) {
            return new MultiRAEContinuousSamplingView(context, samplingListener, (DeviceInfo) device);
        } else if (device instanceof BwUltraDevice) {
            return new BWUltraContinuousSamplingView(context, samplingListener, (BwUltraDevice) device);
        } else if (device instanceof BWSoloDevice) {
            return new BWSoloContinueSamplingView(context, samplingListener, (BWSoloDevice) device);
        } else {
            // The cast throws ClassCastException for a device that matches none of the four types
            // above and is not a RaccoonDevice. A null device fails every instanceof check and
            // reaches this line, and casting null succeeds.
            return new RaccoonContinuousSamplingView(context, samplingListener, (RaccoonDevice) device);
        }
    }

    public static BaseSnapShotView createSnapShotView(Context context, BaseSnapShotView.SnapShotCallback snapShotCallback,
                                                      BaseDevice device) {
        // Same order as the sampling factory, but without a cast, so an unmatched device still
        // gets a RaccoonSnapShotView and nothing throws here.
        if (device instanceof SensorDevice) {
            return new ThreeGPIDSnapShotView(context, snapShotCallback, device);
        } else if (device instanceof DeviceInfo) {
            return new MultiRAESnapShotView(context, snapShotCallback, device);
        } else if (device instanceof BwUltraDevice) {
            return new BWUltraSnapShotView(context, snapShotCallback, device);
        } else if (device instanceof BWSoloDevice) {
            return new BWSoloSnapShotView(context, snapShotCallback, device);
        } else {
            return new RaccoonSnapShotView(context, snapShotCallback, device);
        }
    }

    /**
     * Unlike the other two methods, this one has no Raccoon, BwUltraDevice or BWSoloDevice branch.
     */
    public static BaseSpecificModeView createSpecificModeView(Context context, BaseSpecificModeView.ResultCallback resultCallback,
                                                              BaseDevice device) {
        // There are only two outcomes: a SensorDevice gets ThreegpidSpecificModView, and every
        // other device is treated as a DeviceInfo.
        if (device instanceof SensorDevice) {
            return new ThreegpidSpecificModView(context, resultCallback, (SensorDevice) device);
        } else {
            // The cast throws ClassCastException for, e.g., a BwUltraDevice or BWSoloDevice unless
            // it is also a DeviceInfo; null passes the cast.
            return new MultiRAESpecificModView(context, resultCallback, (DeviceInfo) device);
        }
    }
}
