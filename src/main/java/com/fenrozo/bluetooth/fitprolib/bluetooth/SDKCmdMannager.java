/*
 * Sends commands to a connected band through one static entry point per action. Each method checks
 * the shared connection flag in SDKTools. If the band is connected, it passes a byte command and a
 * log label to the shared service's commandPoolWrite. The command is either built by SendData or
 * supplied by the caller. Most methods return true when the command was handed over and false when
 * nothing was sent, so the result says nothing about whether the band replied.
 */
package com.fenrozo.bluetooth.fitprolib.bluetooth;

import com.fenrozo.bluetooth.fitprolib.utils.SDKTools;

public class SDKCmdMannager {

  /** 当前是否有连接的设备 */
  public static boolean isConnected() {
    // Only a BleState of exactly 1 counts as connected; every other value makes each sender below
    // skip its write.
    return SDKTools.BleState == 1;
  }

  /** 寻找手环 */
  public static boolean findWatch() {
    if (isConnected()) {
      // The second argument is only a text label for the write, and the true argument to the
      // builder selects the find action.
      SDKTools.mService.commandPoolWrite(SendData.getSetFindMeValue(true), "寻找手环");
      return true;
    } else {
      return false;
    }
  }

  /** 请求个人设置信息和提醒 */
  public static boolean getDeviceInfo() {
    if (isConnected()) {
      // The same builder, given 1 instead of 2, requests the alarm data in getAlarms.
      SDKTools.mService.commandPoolWrite(SendData.getDeviceSetInfo(2), "请求个人设置信息和提醒命令");
      return true;
    } else {
      return false;
    }
  }

  /** 设置语言 */
  public static boolean setLanguage(int i) {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getSetLanguage(i), "设置语言");
      return true;
    } else {
      return false;
    }
  }

  /** 解绑手环 */
  public static boolean unbondWatch() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getIsBingding(false), "解绑手环");
      return true;
    } else {
      return false;
    }
  }

  /** 重置手环 */
  public static boolean resetWatch() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getResetDevice(), "重置手环");
      return true;
    } else {
      return false;
    }
  }

  /** 获取目标步数 */
  public static boolean getTargetSteps() {
    if (isConnected()) {
      // getSetInfoByKey is used with a different key per query in this class: 0x01 personal info,
      // 0x02 target steps, 0x03 long-sit reminder, 0x05 sleep switch, 0x07 wrist screen, 0x08
      // automatic heart rate and 0x09 do-not-disturb.
      SDKTools.mService.commandPoolWrite(SendData.getSetInfoByKey((byte) 0x02), "获取目标步数");
      return true;
    } else {
      return false;
    }
  }

  /** 读取设备上面的闹铃数据 */
  public static boolean getAlarms() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getDeviceSetInfo(1), "读取设备上面的闹铃数据");
      return true;
    } else {
      return false;
    }
  }

  /** 设置闹铃数据 */
  public static boolean setAlarms(byte[] data) {
    if (isConnected()) {
      // The caller's array is sent unchanged with no length or content check, so it must already
      // be a complete command frame; the same holds for every method that takes a byte[]
      // parameter.
      SDKTools.mService.commandPoolWrite(data, "设置闹铃");
      return true;
    } else {
      return false;
    }
  }

  /** 打开测试数据 */
  public static boolean getTestData() {
    if (isConnected()) {
      // The same builder with false produces the command that closeTestData sends.
      SDKTools.mService.commandPoolWrite(SendData.getTestDatas(true), "打开测试数据");
      return true;
    } else {
      return false;
    }
  }

  /** 关闭测试数据 */
  public static boolean closeTestData() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getTestDatas(false), "关闭测试数据");
      return true;
    } else {
      return false;
    }
  }

  /** 发送自定义命令 */
  public static boolean sendCustomOrder(byte[] data) {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(data, "自定义命令");
      return true;
    } else {
      return false;
    }
  }

  /** 设置抬腕亮屏 */
  public static boolean setHandLight(byte[] data) {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(data, "设置抬腕亮屏");
      return true;
    } else {
      return false;
    }
  }

  /** 获取翻腕亮屏 信息 */
  public static boolean GetInfoOfWrist() {
    if (isConnected()) {
      // Key 0x07 is the same key space as the other getSetInfoByKey queries, and only the label
      // here differs from those queries.
      SDKTools.mService.commandPoolWrite(SendData.getSetInfoByKey((byte) 0x07), "获取翻腕亮屏信息");
      return true;
    } else {
      return false;
    }
  }

  /** 开启拍照功能 */
  public static boolean openCamera() {
    if (isConnected()) {
      // The flag chooses between the open and close camera commands, and closeCamera passes false.
      SDKTools.mService.commandPoolWrite(SendData.getSetCaremaValue(true), "开启拍照功能");
      return true;
    } else {
      return false;
    }
  }

  /** 关闭拍照功能 */
  public static boolean closeCamera() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getSetCaremaValue(false), "关闭拍照功能");
      return true;
    } else {
      return false;
    }
  }

  /** 设置勿扰模式 */
  public static boolean setDistuMode(byte[] data) {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(data, "设置务扰模式");
      return true;
    } else {
      return false;
    }
  }

  /** 获取勿扰模式信息 */
  public static boolean getDistuModeInfo() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getSetInfoByKey((byte) 0x09), "获取勿扰模式信息");
      return true;
    } else {
      return false;
    }
  }

  /** 设置心率自动测量 */
  public static boolean setHeartRateAutoMeas(byte[] data) {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(data, "设置心率自动测量");
      return true;
    } else {
      return false;
    }
  }

  /** 获取心率自动测量信息 */
  public static boolean getHearRateAutoMeInfo() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getSetInfoByKey((byte) 0x08), "获取心率自动测量信息");
      return true;
    } else {
      return false;
    }
  }

  /** 获取久坐提醒信息 */
  public static boolean getLongSitWarnInfo() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getSetInfoByKey((byte) 0x03), "获取久坐提醒");
      return true;
    } else {
      return false;
    }
  }

  /** 开始或停止心率测试 */
  public static boolean startMeasureHeatRate() {
    if (isConnected()) {
      // The start or stop direction is read from the shared SDKTools.hearting at call time, and
      // nothing here changes it, so callers must set that flag before calling. For example, with
      // hearting true the command is built with true and the label reads 心率测试:开始.
      SDKTools.mService.commandPoolWrite(
          SendData.getSportMeasureRecive(SDKTools.hearting),
          "心率测试:" + (SDKTools.hearting ? "开始" : "停止"));
      return true;
    } else {
      return false;
    }
  }

  /** 获取个人信息 */
  public static boolean getMessagesInfo(byte[] data) {
    if (isConnected()) {
      // Unlike getPersonalInfo, which builds the key 0x01 query itself, this sends whatever bytes
      // the caller supplies.
      SDKTools.mService.commandPoolWrite(data, "获取个人信息");
      return true;
    } else {
      return false;
    }
  }

  /** 设置睡眠开关 */
  public static boolean switchSleep() {
    if (isConnected()) {
      // The builder takes no argument, so the switch value it encodes is decided inside SendData
      // and not by this method.
      SDKTools.mService.commandPoolWrite(SendData.getSleepSwitchValue(), "设置睡眠开关");
      return true;
    } else {
      return false;
    }
  }

  /** 获取睡眠开关信息 */
  public static boolean getSleepSwitchInfo() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getSetInfoByKey((byte) 0x05), "获取睡眠开关信息");
      return true;
    } else {
      return false;
    }
  }

  /** 获取天总结实时数据 */
  public static boolean getTotalSportData() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getSportKeyDayGet(true), "app请求获取天总结实时数据");
      return true;
    } else {
      return false;
    }
  }

  /** 获取个人信息 */
  public static boolean getPersonalInfo() {
    if (isConnected()) {
      SDKTools.mService.commandPoolWrite(SendData.getSetInfoByKey((byte) 0x01), "获取个人信息");
      return true;
    } else {
      return false;
    }
  }

  /** 设置温度单位 */
  public static void setTmpUnite(byte tmpI) {
    if (isConnected()) {
      // The one byte is wrapped in a one-element array for the builder. Because the method returns
      // nothing, a caller cannot tell whether the write was skipped for lack of a connection.
      SDKTools.mService.commandPoolWrite(SendData.getTempUniteValue(new byte[] {tmpI}), "同步温度");
    }
  }

  /** 同步时间 */
  public static boolean synchronTime() {
    if (isConnected()) {
      // The builder takes no argument, so the time it encodes is chosen inside SendData.
      SDKTools.mService.commandPoolWrite(SendData.getSetTimesValue(), "设置系统时间");
      return true;
    } else {
      return false;
    }
  }

  /** 暂停正在播放的铃声 */
  public static void pauseRingtone() {
    // The null check runs first so that isPlaying is never called on a missing player. This method
    // does not depend on the band connection, and it pauses only a player that is currently
    // playing.
    if (SDKTools.mediaPlayer != null && SDKTools.mediaPlayer.isPlaying()) SDKTools.mediaPlayer.pause();
  }
}
