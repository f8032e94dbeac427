/*
 * Collects the second page of registration (name, phone, birthday, gender and an optional email)
 * and on submit merges it with the username and passwords held by the host activity's first-step
 * fragment into one RegisterRequest. Views are injected and then wired in onViewCreated, so the
 * click and gender callbacks only fire once the view exists. onAttach must run first so the host
 * reference is set. Gender lives in a field kept current by the radio group, while the birthday
 * lives in its TextView and any picture path lives on the host activity.
 */
package cn.talvizo.psychology;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.talvizo.psychology.network.request.RegisterRequest;
import cn.talvizo.psychology.utils.DatePickDialogUtil;
import cn.talvizo.psychology.utils.ToastUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class RegisterSecondStepFragment extends RoboFragment
  implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
  RegisterActivity activity;
  /**
   * Label text of the checked radio button, not its id; it stays null until the user picks one,
   * which the submit check treats as empty.
   */
  String gender;

  @InjectView(R.id.choose_birthday)
  TextView chooseBirthday;

  @InjectView(R.id.choose_gender)
  RadioGroup chooseGender;

  @InjectView(R.id.email_txt)
  EditText emailTxt;

  @InjectView(R.id.name_txt)
  EditText nameTxt;

  @InjectView(R.id.next_step)
  Button nextStep;

  @InjectView(R.id.tel_num_txt)
  EditText telNumTxt;

  @InjectView(R.id.upload)
  ImageView uploadPicture;

  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.register_second_step, container, false);
  }

  public void onAttach(Context context)
  {
    super.onAttach(context);
    // The host must be a RegisterActivity or this cast throws. Submission reads firstStepFragment
    // and picturePath through this reference.
    this.activity = ((RegisterActivity)context);
  }

  public void onCheckedChanged(RadioGroup group, int checkedId)
  {
    // Looks up the checked button inside the group and keeps its displayed text, so the gender
    // sent in the request is whatever that label reads.
    this.gender = ((RadioButton)group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
  }

  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.upload:
      // Nothing is returned to this method; submit reads any picture path from
      // activity.picturePath instead.
      MergeDialogFragment.newInstance(R.layout.fragment_choose_image).show(this.activity.getSupportFragmentManager(), "select_image");
      break;
    case R.id.choose_birthday:
      // The helper gets a default date string and the birthday TextView, and submit later reads
      // that TextView's text as the birthday.
      new DatePickDialogUtil(this.activity, "1997-01-01").show2(this.chooseBirthday, false);
      break;
    case R.id.next_step:
      // Checks stop at the first empty required field and show a single toast; for example, with a
      // name but no phone only the phone toast appears and focus moves to the phone field. Email
      // and picture are optional and are not checked.
      if (TextUtils.isEmpty(this.nameTxt.getText()))
      {
        ToastUtils.showShortToast(getActivity(), R.string.name_empty);
        this.nameTxt.requestFocus();
      }
      else if (TextUtils.isEmpty(this.telNumTxt.getText()))
      {
        ToastUtils.showShortToast(getActivity(), R.string.tel_num_empty);
        this.telNumTxt.requestFocus();
      }
      else if (TextUtils.isEmpty(this.chooseBirthday.getText()))
      {
        // Birthday and gender have no text field to focus, so only the toast is shown.
        ToastUtils.showShortToast(getActivity(), R.string.birthday_empty);
      }
      else if (TextUtils.isEmpty(this.gender))
      {
        ToastUtils.showShortToast(getActivity(), R.string.gender_empty);
      }
      else
      {
        RegisterRequest request = new RegisterRequest();
        // Account fields are read straight from the first-step fragment's views, so that fragment
        // and its views must still exist when this step submits.
        request.username = this.activity.firstStepFragment.userNameTxt.getText().toString();
        request.password = this.activity.firstStepFragment.passwordTxt.getText().toString();
        request.passwordAgain = this.activity.firstStepFragment.confirmPasswordTxt.getText().toString();
        request.name = this.nameTxt.getText().toString();
        request.phoneNum = this.telNumTxt.getText().toString();
        request.birthday = this.chooseBirthday.getText().toString();
        request.gender = this.gender;
        // Email and picture are assigned only when non-empty; otherwise those request fields keep
        // RegisterRequest's initial values.
        if (!TextUtils.isEmpty(this.emailTxt.getText()))
          request.email = this.emailTxt.getText().toString();
        if (!TextUtils.isEmpty(this.activity.picturePath))
          request.picture = this.activity.picturePath;
        // The loading dialog is shown before the request is sent and is not closed anywhere in
        // this method.
        this.activity.showLoadingDialog(true);
        request.request();
      }
      break;
    default:
      break;
    }
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.uploadPicture.setOnClickListener(this);
    this.chooseBirthday.setOnClickListener(this);
    this.nextStep.setOnClickListener(this);
    this.chooseGender.setOnCheckedChangeListener(this);
  }
}
