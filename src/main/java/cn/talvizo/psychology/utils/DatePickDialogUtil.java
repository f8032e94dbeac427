/*
 * Shows an AlertDialog with a DatePicker for choosing a date such as a birthday. show2 starts the
 * picker at initialDate, given as yyyy-MM-dd, or at today. Each date change reformats the picked
 * date into selectedDate and the dialog title. Confirm writes that date to the given TextView and,
 * when asked, sends it to the server as the user's birthday.
 */
package cn.talvizo.psychology.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.UserSettingActivity;
import cn.talvizo.psychology.network.request.EditUserRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Description: 自定义日期选择控件
 */
public class DatePickDialogUtil implements DatePicker.OnDateChangedListener
{

    private DatePicker datePicker;

    private AlertDialog dialog;

    private String initialDate;

    Activity activity;

    /**
     * Holds the picker's current date as yyyy-MM-dd once show2 has run; Confirm reads it.
     */
    String selectedDate;

    public DatePickDialogUtil( Activity activity, String initialDate )
    {
        this.activity = activity;
        this.initialDate = initialDate;
    }

    public final AlertDialog show2( final TextView view, final boolean syncToServer )
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout dateLayout = (LinearLayout)inflater.inflate( R.layout.date_picker, null );
        datePicker = (DatePicker)dateLayout.findViewById( R.id.date );
        datePicker.setCalendarViewShown( false );

        Calendar calendar = Calendar.getInstance();

        // A non-empty initialDate must parse as yyyy-MM-dd, or getCalendarByInintData throws
        // NumberFormatException.
        if ( this.initialDate != null && !"".equals( this.initialDate ) )
        {
            calendar = this.getCalendarByInintData( initialDate );
        }
        else
        {
            this.initialDate = calendar.get( Calendar.YEAR ) + "年" + calendar.get( Calendar.MONTH ) + "月" + calendar.get( Calendar.DATE ) + "日 ";
        }
        // Passing this registers onDateChanged for later changes the user makes.
        datePicker.init( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DATE ), this );

        dialog = new AlertDialog.Builder( activity ).setTitle( this.initialDate )
                .setView( dateLayout )
                .setPositiveButton( R.string.confirm, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int whichButton )
                    {
                        view.setText( selectedDate );
                        // Here the activity must be a UserSettingActivity, because it is cast to
                        // show the loading dialog; the birthday is sent in yyyy-MM-dd form.
                        if ( syncToServer )
                        {
                            EditUserRequest request = new EditUserRequest();
                            request.birthday = selectedDate;
                            request.request();
                            ( (UserSettingActivity)activity ).showLoadingDialog( true );
                        }
                    }
                } ).setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int whichButton )
                    {
                        // Click Cancel to do nothing
                    }
                } ).show();
        // 初始化时调用
        onDateChanged( datePicker, 0, 0, 0 );

        return dialog;
    }

    /**
     * Ignores its arguments and reads the date back from the picker, which lets show2 call it with
     * zeros to fill selectedDate and the title; dialog must already be set, since its title is
     * updated here.
     */
    @Override
    public void onDateChanged( DatePicker view, int year, int monthOfYear, int dayOfMonth )
    {
        Calendar calendar = Calendar.getInstance();
        // The month stays 0-based as both DatePicker and Calendar use it, so year 1990, month 4,
        // day 7 formats as 1990-05-07.
        calendar.set( view.getYear(), view.getMonth(), view.getDayOfMonth() );
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
        selectedDate = sdf.format( calendar.getTime() );
        dialog.setTitle( selectedDate );
    }

    /**
     * 将初始日期 yyyy-MM-dd 拆分成年 月 日,并赋值给calendar
     *
     * @param initDateTime 初始日期值 字符串型
     * @return Calendar
     */
    private Calendar getCalendarByInintData( String initDateTime )
    {
        // For 1990-05-07 the steps give year 1990, rest 05-07, month 05 and day 07; the month
        // becomes 4 because Calendar months start at 0, and the time-of-day fields keep the
        // current time.
        Calendar calendar = Calendar.getInstance();

        // 将初始日期 yyyy-MM-dd 拆分成年 月 日
        String yearStr = spliteString( initDateTime, "-", "index", "front" ); // 年份
        String monthAndDay = spliteString( initDateTime, "-", "index", "back" );//月日

        String monthStr = spliteString( monthAndDay, "-", "index", "front" ); // 月
        String dayStr = spliteString( monthAndDay, "-", "index", "back" ); // 日

        // Empty or non-numeric parts throw NumberFormatException, as happens when the input has no
        // hyphen.
        int currentYear = Integer.valueOf( yearStr.trim() ).intValue();
        int currentMonth = Integer.valueOf( monthStr.trim() ).intValue() - 1;
        int currentDay = Integer.valueOf( dayStr.trim() ).intValue();

        calendar.set( currentYear, currentMonth, currentDay );

            /*
             * Calendar.YEAR：年份
             * Calendar.MONTH：月份
             * Calendar.DATE：日期
             * Calendar.DAY_OF_MONTH：日期，和上面的字段意义完全相同
             * Calendar.HOUR：12小时制的小时数
             * Calendar.HOUR_OF_DAY：24小时制的小时数
             * Calendar.MINUTE：分钟数
             * Calendar.SECOND：秒数
             * Calendar.DAY_OF_WEEK：星期几
             * Calendar.DAY_OF_WEEK_IN_MONTH：一个月中的星期数，参考DATE
             * Calendar.DAY_OF_YEAR：一年中的第几天，参考DATE,从1开始
             * Calendar.WEEK_OF_MONTH：月份中的星期数。参考DATE，从1开始。
             * Calendar.WEEK_OF_YEAR：年份中的星期数。参考DATE，从1开始。
             * Calendar.AM_PM：上下午，0:am, 1:pm
             */
        return calendar;
    }

    /**
     * @param srcStr  源字符串
     * @param splitter 拆分符
     * @param flag  index-按第一次出现位置拆分， 其他-按出现的最后位置拆分
     * @param part    front-取拆分符前面的部分，其他-取拆分符后面的部分
     * @return 拆分结果，找不到拆分符时为空字符串
     */
    private static String spliteString( String srcStr, String splitter, String flag, String part )
    {
        // With 1990-05-07 and "-", index and front give 1990, index and back give 05-07, and any
        // other flag with front gives 1990-05; a missing splitter gives an empty string.
        String result = "";
        int index = 0;
        if ( flag.equalsIgnoreCase( "index" ) )
        {
            index = srcStr.indexOf( splitter ); // 取得拆分符的位置
        }
        else
        {
            index = srcStr.lastIndexOf( splitter ); // 取得拆分符的位置
        }

        if ( part.equalsIgnoreCase( "front" ) )
        { // 取前半部分
            if ( index != -1 )
            {
                result = srcStr.substring( 0, index ); // 截取字符串前半部分
            }
        }
        else
        { // 取后半部分
            if ( index != -1 )
            {
                result = srcStr.substring( index + 1, srcStr.length() ); // 截取字符串后半部分
            }
        }
        return result;
    }
}
