/*
 * Holds the command set for a Bluetooth Low Energy link to an audio device: three 16-bit UUIDs on
 * the standard Bluetooth base UUID, advertising prefixes, byte-array commands to write, and hex
 * strings that identify device replies. Most commands are a one-byte group followed by a one-byte
 * function. Many write arrays have a notice string with the same leading bytes in hex text, such
 * as write_mode_usb (08 02) and notice_usb ("0802"). Three static helpers build four-byte 0x89
 * commands from a channel and a value. Every field is public, static and not final, so a byte any
 * caller writes into an array, or any field reassigned, is seen by every later reader.
 */
package com.valnera.app.dsp;

import java.util.UUID;

public class OrderSet {
    /**
     * Each UUID differs from the Bluetooth base UUID only in its 16-bit part: FFF0, FFF1 and FFF2.
     */
    public static UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static UUID FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static UUID FFF2_NOTIC = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * Every entry of mManufactureDataArray begins with this prefix, so matching on it alone does
     * not tell those entries apart. The array's first three entries are 16 hex digits long and its
     * last is 12.
     */
    public static String mManufactureData = "5A44";
    //判断DSP设备类型
    public static String[] mManufactureDataArray = {"5A44000000030000","5A44000000000000","5A44000000050000","5A4400000006"};

    //公用的命令
    public static byte[] write_power = {0x01, 0x01};   //关闭返回0101 开机0102 特殊指令0104  取消0103
    /**
     * Same 01 group as write_power. The replies notice_play ("010201") and notice_pause ("010202")
     * carry this 01 02 prefix followed by 01 or 02.
     */
    public static byte[] write_play_pause = {0x01, 0x02};
    public static byte[] write_power_long_click = {0x01, 0x04}; //开机长按指令呼出语音
    public static byte[] write_synchronize = {0x01, 0x03};
    /**
     * Byte 2 runs from 01 to 08 across write_red through write_auto. In hex text each of these
     * commands starts with "0E00", the same digits as notice_no_light.
     */
    public static byte[] write_red = {0x0E, 0x00, 0x01};
    public static byte[] write_green = {0x0E, 0x00, 0x02};
    public static byte[] write_blue = {0x0E, 0x00, 0x03};
    public static byte[] write_yellow = {0x0E, 0x00, 0x04};
    public static byte[] write_cyan = {0x0E, 0x00, 0x05};
    public static byte[] write_purple = {0x0E, 0x00, 0x06};
    public static byte[] write_white = {0x0E, 0x00, 0x07};
    public static byte[] write_auto = {0x0E, 0x00, 0x08};
    public static byte[] write_fm_channel1 = {0x02, 0x01};//返回0201
    public static byte[] write_fm_channel2 = {0x02, 0x02};//返回0202
    public static byte[] write_fm_channel3 = {0x02, 0x03};//返回0203
    public static byte[] write_fm_channel4 = {0x02, 0x04};//返回0204
    public static byte[] write_fm_channel5 = {0x02, 0x05};//返回0205
    public static byte[] write_fm_channel6 = {0x02, 0x06};//返回0206
    /**
     * The code fixes only the bytes it patches; the leading bytes follow the protocol's own
     * patterns. Save preset n: 02 0n as in the recall commands above, with a third byte 0x01
     * marking a save (the way write_last_click's third byte picks a variant).
     */
    public static byte[] write_save_fm_channel1 = {0x02, 0x01, 0x01};
    public static byte[] write_save_fm_channel2 = {0x02, 0x02, 0x01};
    public static byte[] write_save_fm_channel3 = {0x02, 0x03, 0x01};
    public static byte[] write_save_fm_channel4 = {0x02, 0x04, 0x01};
    public static byte[] write_save_fm_channel5 = {0x02, 0x05, 0x01};
    public static byte[] write_save_fm_channel6 = {0x02, 0x06, 0x01};
    /**
     * write_next_click differs only in byte 1 (02 instead of 01). write_last_ten and
     * write_next_ten use 03 and 04 in the same group and have no third byte.
     */
    public static byte[] write_last_click = {0x03, 0x01, 0x00}; //0x 00是返回当前播放序号的指令 0x01 没有返回，都是上一首；
    public static byte[] write_next_click = {0x03, 0x02, 0x00};  //0x 00是返回当前播放序号的指令 0x01 没有返回，都是下一首；
    public static byte[] write_last_ten = {0x03, 0x03};
    public static byte[] write_next_ten = {0x03, 0x04};
    /**
     * Group 04 holds the volume steps, write_volume and the play-mode commands (04 06 xx). The
     * 0403 and 0406 notices reuse these leading bytes.
     */
    public static byte[] write_volume_sub = {0x04, 0x01};
    public static byte[] write_volume_add = {0x04, 0x02};
    public static byte[] write_volume = {0x04, 0x03, 0x00}; //0x 00是返回当前音量值的指令，0x*是不要返回音量的指令，音量范围0~63，后缀可以修改；
    //音乐播放模式：循环、浏览、单曲、随机
    public static byte[] write_music_play_mode_loop = {0x04, 0x06, 0x00};
    /**
     * Byte 2 picks the mode, 00 to 03, and equals the last hex pair of notice_music_play_mode_loop
     * through notice_music_play_mode_random.
     */
    public static byte[] write_music_play_mode_browse = {0x04, 0x06, 0x01};
    public static byte[] write_music_play_mode_single = {0x04, 0x06, 0x02};
    public static byte[] write_music_play_mode_random = {0x04, 0x06, 0x03};
    public static byte[] write_clk = {0x06, 0x01};
    public static byte[] write_band = {0x07, 0x01};
    /**
     * Byte 2 is the band, 1-5, patched in by the sender. The leading bytes 07 01 follow the
     * notice_band reply (0701), which carries the band in the same byte, the way write_volume
     * pairs with notice_volume.
     */
    public static byte[] write_set_band = {0x07, 0x01, 0x00};
    public static byte[] write_ams_long = {0x07, 0x02};
    public static byte[] write_ams_short = {0x07, 0x04};
    //模式切换
    public static byte[] write_mode_power_off = {0x08, 0x01}; //返回 0800，代表着进入待机模式
    public static byte[] write_mode = {0x08, 0x01};
    public static byte[] write_mode_usb = {0x08, 0x02};
    public static byte[] write_mode_sdcard = {0x08, 0x03};
    public static byte[] write_mode_fm = {0x08, 0x04};
    public static byte[] write_mode_bt = {0x08, 0x05};
    public static byte[] write_mode_aux = {0x08, 0x06};
    public static byte[] write_mode_dab = {0x08, 0x07};
    public static byte[] write_mode_disc = {0x08, 0x08};
    public static byte[] write_mode_spdif = {0x08, 0x09};
    public static byte[] write_mode_flash = {0x08, 0x0A};
    public static byte[] write_mode_free = {0x08, 0x0B};
    /**
     * In the 08 group, the second byte of each mode command equals the last two digits of its
     * notice string, e.g. write_mode_am 08 0C and notice_am "080C".
     */
    public static byte[] write_mode_am = {0x08, 0x0C};
    /**
     * The mute replies extend these bytes with one more: notice_mute_off "090100" and
     * notice_mute_on "090101".
     */
    public static byte[] write_mute = {0x09, 0x01};
    public static byte[] write_bass = {0x0A, 0x01, 0x00};
    public static byte[] write_treble = {0x0A, 0x02, 0x00};
    public static byte[] write_bal = {0x0A, 0x03, 0x00};   //音量挡位 0x00-0x0F;
    public static byte[] write_fad = {0x0A, 0x04, 0x00};   //音量挡位 0x00-0x0F;
    public static byte[] write_eq_value = {0x0A, 0x05, 0x00, 0x00}; //eq值 前面0x00 ~0x0D,后面 0x00 ~0x0A;
    public static byte[] write_eq_reset = {0x0A, 0x06};
    /**
     * Two opcode bytes, then ten value bytes at indexes 2 to 11, twelve bytes in all.
     */
    public static byte[] write_eq_ten_value = {0x0A, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00};  //0-A 每个频率均衡的值
    public static byte[] write_eq_save_user = {0x0A, 0x08};
    /**
     * 0B 00 to 0B 05 mirror notice_eq_normal to notice_eq_country_or_news, while write_eq_custom
     * (0B 06) mirrors notice_eq_user.
     */
    public static byte[] write_eq_normal = {0x0B, 0x00};
    public static byte[] write_eq_popular = {0x0B, 0x01};
    public static byte[] write_eq_rock = {0x0B, 0x02};
    public static byte[] write_eq_jazz = {0x0B, 0x03};
    public static byte[] write_eq_classic = {0x0B, 0x04};
    public static byte[] write_eq_country = {0x0B, 0x05};
    public static byte[] write_eq_custom = {0x0B, 0x06};
    /**
     * Bytes 2-3 are the channel, high byte first (FM in hundredths of MHz, AM in kHz), byte 4 the
     * band 1-5; the senders patch all three. The leading bytes 0D 01 follow the notice_fm_channel
     * reply (0D01), which has the same channel and band layout.
     */
    public static byte[] write_fm_band_channel = {0x0D, 0x01, 0x00, 0x00, 0x00};

    /**
     * Concatenated when the class loads, giving "010201" for play and "010202" for pause, three
     * bytes each in hex text.
     */
    public static String notice_play = "0102" + "01";  //播放 返回
    public static String notice_pause = "0102" + "02"; //暂停
    public static String notice_current_music = "0305";  //当前播放序号变化
    public static String notice_volume = "0403";
    public static String notice_music_current_position = "0405";
    /**
     * If replies are matched by prefix, "0406" also begins every notice_music_play_mode_* string
     * below, so the longer strings must be tried first to tell the modes apart.
     */
    public static String notice_music_play_mode = "0406";
    public static String notice_music_play_mode_loop = "0406" + "00";
    public static String notice_music_play_mode_browse = "0406" + "01";
    public static String notice_music_play_mode_single = "0406" + "02";
    public static String notice_music_play_mode_random = "0406" + "03";
    public static String notice_band = "0701";
    //公用 发送到 手机 的命令
    public static String notice_power_off = "0800";
    public static String notice_mode = "0801";
    public static String notice_usb = "0802";
    public static String notice_sd = "0803";
    public static String notice_fm = "0804";
    public static String notice_bt = "0805";
    public static String notice_aux = "0806";
    public static String notice_dab = "0807";
    public static String notice_disc = "0808";
    public static String notice_spdif = "0809";
    public static String notice_flash = "080A";
    public static String notice_free = "080B";
    public static String notice_am = "080C";
    /**
     * Both begin with "0901", the hex text of write_mute.
     */
    public static String notice_mute_off = "090100";
    public static String notice_mute_on = "090101";

    public static String notice_bass = "0A01";
    public static String notice_treble = "0A02";
    public static String notice_bal = "0A03";
    public static String notice_fad = "0A04";
    public static String notice_not_support_fad = "FF0000";
    public static String notice_eq_value = "0A05";//1-12 0 ~0D , 后面 0x00 ~0x0A
    public static String notice_eq_reset = "0A06";
    public static String notice_ten_eq_value = "0A07";// 10 Eq 的参数值与 31 Eq 的均衡值一样
    public static String notice_eq_save_user = "0A08";
    /**
     * Three-byte strings under the 0A09 group, which no write array here uses.
     */
    public static String notice_ten_eq_title_one = "0A0900";
    public static String notice_ten_eq_title_two = "0A0901";
    /**
     * Equals write_eq_custom (0B 06) in hex, not any notice_eq_* string below.
     */
    public static String notice_eq_user = "0B06";

    public static String notice_eq_normal = "0B00";
    public static String notice_eq_popular = "0B01";
    public static String notice_eq_rock = "0B02";
    public static String notice_eq_jazz = "0B03";
    public static String notice_eq_classic = "0B04";
    public static String notice_eq_country_or_news = "0B05";
    //公用 发送到 手机 的命令
    public static String notice_current_music_name_unicode = "0C01";
    /**
     * This is notice_current_music_name_unicode followed by "0000", so a prefix test for "0C01"
     * also matches it. Testing this string first keeps the two apart.
     */
    public static String notice_current_music_name_unicode_stop = "0C010000";
    /**
     * Same 0D 01 leading bytes as write_fm_band_channel.
     */
    public static String notice_fm_channel = "0D01";
    public static String notice_fm_band_channel_array = "0D02"; //五个台点（fm1,fm2,fm3,lw,mw）000-999 band大小写不限
    public static String notice_channel_range = "0D04";
    // 31 EQ notice命令和返回确认码一致
    public static String notice_eq_dsp = "D001";
    // 彩灯: 0E00 灭灯, 0E01 RGB, 0E02 RG, 0E03 GB, 0E04 RB
    public static String notice_no_light = "0E00";
    /**
     * Each of these, like notice_no_light, starts with "0E", the group byte of write_red through
     * write_auto.
     */
    public static String notice_rgb = "0E01";
    public static String notice_rg = "0E02";
    public static String notice_gb = "0E03";
    public static String notice_rb = "0E04";

    /**
     * Only one byte of hex text, so used as a prefix it matches any reply whose group byte is 0F.
     */
    public static String notice_exist_mode = "0F";
    public static String notice_dab_frequency_station = "1001";
    public static String notice_dab_name = "1002";
    //     xx00 默认
//     xx01 效果
//     xx02 Aotoeast
//     xx03 通道
//     xx04 定位
//     xx05 5 通道
//     xx06 6 通道
//     xx07 10EQ
    public static String notice_version_eq_default = "F000";
    public static String notice_version_eq_dsp = "F001";
    public static String notice_version_eq_aoveise = "F002";
    public static String notice_version_eq_channel = "F003";
    public static String notice_version_location = "F004";
    public static String notice_version_eq_five_channel = "F005";
    public static String notice_version_eq_six_channel = "F006";
    public static String notice_version_eq_ten_eq = "F007";
    public static String notice_update_location = "E001";  //收到后 调用定位刷新的名称

    //通道样式
    public static String notice_dsp_eq_style = "AA00";
    //通道的带宽 Q 增益
    public static String notice_channel_band_gain_q = "AA01";

    //通道的频率
    public static String notice_channel_band_name = "AAB1";

    //高通滤波
    public static String notice_channel_high_wave_filter = "AA02";
    //低通滤波
    public static String notice_channel_low_wave_filter = "AA08";
    //波段滤波开关
    public static String notice_channel_wave_filter_switch = "AA03";
    //延时
    public static String notice_channel_delay = "AA04";
    //输出增益
    public static String notice_channel_gain_out = "AA05";
    //通道重置
    public static String notice_channel_reset = "AA06";
    //通道混合
    public static String notice_channel_mix = "AA07";

    //通道波段频率及名称设置
    public static String notice_show_channel_frequency = "AAB1";

    //31EQ 指令
    public static byte[] write_eq_31_gain = {(byte) 0x89, 0x02, 0x00, 0x00};
    /**
     * The 31-band EQ commands share group 0x89. The cast is needed because 0x89 is 137, beyond
     * Java's signed byte range of -128 to 127, and it is stored as -119.
     */
    public static byte[] write_eq_31_reset = {(byte) 0x89, 0x06};
    public static byte[] write_eq_31_syndata = {(byte) 0x89, 0x07};
    public static byte[] write_eq_31_save = {(byte) 0x89, 0x09};
    /**
     * These eight strings are write_eq_31_gain's first three bytes in hex for channels 00 to 07;
     * for example, gain3 is 89 02 02.
     */
    public static String write_eq_31_gain1 = "890200";
    public static String write_eq_31_gain2 = "890201";
    public static String write_eq_31_gain3 = "890202";
    public static String write_eq_31_gain4 = "890203";
    public static String write_eq_31_gain5 = "890204";
    public static String write_eq_31_gain6 = "890205";
    public static String write_eq_31_gain7 = "890206";
    public static String write_eq_31_gain8 = "890207";
    /**
     * Same 8903 opcode as get31EqPhaseCmd; positive1 to positive5 equal its first three bytes for
     * channels 0 to 4.
     */
    public static String write_eq_31_positive1 = "890300";//零度位置
    public static String write_eq_31_positive2 = "890301";//零度位置
    public static String write_eq_31_positive3 = "890302";//零度位置
    public static String write_eq_31_positive4 = "890303";//零度位置
    public static String write_eq_31_positive5 = "890304";//零度位置
    public static String write_eq_31_lb = "8905";

    /**
     * Each int is cast to byte, keeping its low eight bits: channel 2 with value 1 gives 89 05 02
     * 01, value 256 becomes 0x00 and value 300 becomes 0x2C. The arguments (0, 0) give the bytes
     * of write_eq_31_filter_close, and (0, 2) those of write_eq_31_filter_hight. Each call makes a
     * new array.
     */
    public static byte[] get31EqFilterHigLowCmd(int channel, int value) {
        return new byte[]{(byte) 0x89, 0x05, (byte) channel, (byte) value};
    }

    //高通滤波
    public static byte[] write_eq_31_filter_hight = {(byte) 0x89, 0x05, 0x00, 0x02};
    //低通滤波，第6个字节为截止频率
    public static byte[] write_eq_31_filter_low = {(byte) 0x89, 0x05, 0x00, 0x01, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00};

    /**
     * Same layout and truncation as get31EqFilterHigLowCmd, under opcode 89 03. The arguments (3,
     * 0) give 89 03 03 00.
     */
    public static byte[] get31EqPhaseCmd(int channel, int value) {
        return new byte[]{(byte) 0x89, 0x03, (byte) channel, (byte) value};
    }

    /**
     * Opcode 89 04 with the same layout. Channel 1 with value 200 gives 89 04 01 C8.
     */
    public static byte[] get31EqTimeCmd(int channel, int value) {
        return new byte[]{(byte) 0x89, 0x04, (byte) channel, (byte) value};
    }

    /**
     * Ten bytes laid out like write_eq_31_filter_low. Index 5 holds the number in each name: 0x1F
     * is 31, 0x3E is 62, 0x7D is 125, and 0xFA is 250, which needs the byte cast because it is
     * above 127.
     */
    public static byte[] write_eq_31_filter_low_pl31 = {(byte) 0x89, 0x05, 0x00,
            0x01, 0x00, 0x1F, 0x00, 0x00, 0x00, 0x00};
    public static byte[] write_eq_31_filter_low_pl62 = {(byte) 0x89, 0x05, 0x00,
            0x01, 0x00, 0x3E, 0x00, 0x00, 0x00, 0x00};
    public static byte[] write_eq_31_filter_low_pl125 = {(byte) 0x89, 0x05, 0x00,
            0x01, 0x00, 0x7D, 0x00, 0x00, 0x00, 0x00};
    public static byte[] write_eq_31_filter_low_pl250 = {(byte) 0x89, 0x05, 0x00,
            0x01, 0x00, (byte) 0xFA, 0x00, 0x00, 0x00, 0x00};
    public static byte[] write_eq_31_filter_close = {(byte) 0x89, 0x05, 0x00, 0x00};

    //Q值与增益
    public static byte[] write_31eq_q_gain = {(byte) 0x89, 0x01, 0x00, 0x00, 0x00, 0x00};
    //模式选择
    public static byte[] write_31eq_mode = {(byte) 0x89, 0x00, 0x00};

}
