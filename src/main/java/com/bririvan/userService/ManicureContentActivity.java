/*
 * Shows one technician's profile and, below it, a paged list of user comments about that
 * technician. onCreate reads a TabEmployee from the intent and fills a header view with its
 * avatar, name, scores, rank, counts and circle names. It then places that header above a
 * one-column grid and asks BusinessSender for the first page of comments. Replies come back
 * through excute, which keeps only those coded QueryCommentForEmployeedone with mark 436, appends
 * their rows and moves the page counter. The bigIv preview is handed to the adapter, and it is
 * closed before the title button or back key can leave the screen.
 */
package com.bririvan.userService;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.UserEvaluationAdapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabOrderComment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import com.bririvan.userService.util.OtherUtil;

public class ManicureContentActivity extends BaseActivity {

  private static ManicureContentActivity manicureContentActivity;

  // 标题
  private TextView titleTv;
  private ImageView titleIv;
  // 下面加载框
  private ImageView waitIv, noResultIv,bigIv;
  private RelativeLayout waitLayout;
  // 列表

  private PullToRefreshGridView gv;

  // 页面头
  private RelativeLayout manicureContent;

  // 头像 等级图标
  private ImageView imgIv, levelIconIv;
  // 名称 守时 态度 技能 用户评价 接单数 等级 好评数 部落
  private TextView nameTv, timeTv, attitudeTv, skillTv, orderTv, frenchTv, levelNameTv,
      evaluationTv, circleTv;

  // 加载下一页
  private int page = 1;
  private int pageSize = 12;

  // 美容师评价记录
  private List<TabOrderComment> list;

  // 适配器
  private UserEvaluationAdapter adapter;

  private TabEmployee tabEmployee;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getInstance returns the latest created instance. It is cleared when that
    // instance is destroyed.
    manicureContentActivity = this;

    TcpClient.sendMsg("ping");

    // The extra is used below without a null check, so the intent must carry a TabEmployee whose
    // user and circles list are set.
    tabEmployee = (TabEmployee) getIntent().getSerializableExtra("TabEmployee");

    setContentView(R.layout.manicure_content);

    titleTv = (TextView) findViewById(R.id.title_tv);
    titleIv = (ImageView) findViewById(R.id.title_iv);

    gv = (PullToRefreshGridView) findViewById(R.id.gv);

    waitIv = (ImageView) findViewById(R.id.wait_iv);

    waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
    noResultIv = (ImageView) findViewById(R.id.no_result_iv);
    bigIv = (ImageView) findViewById(R.id.big_iv);
    // -----------------------初始化数据-----------
    manicureContent =
        (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.manicure_division_content,
            null);

    imgIv = (ImageView) manicureContent.findViewById(R.id.img_iv);
    nameTv = (TextView) manicureContent.findViewById(R.id.name_tv);
    evaluationTv = (TextView) manicureContent.findViewById(R.id.evaluation_tv);
    frenchTv = (TextView) manicureContent.findViewById(R.id.french_tv);
    levelNameTv = (TextView) manicureContent.findViewById(R.id.level_name_tv);
    levelIconIv = (ImageView) manicureContent.findViewById(R.id.level_icon_iv);

    timeTv = (TextView) manicureContent.findViewById(R.id.time_tv);
    attitudeTv = (TextView) manicureContent.findViewById(R.id.attitude_tv);
    skillTv = (TextView) manicureContent.findViewById(R.id.skill_tv);

    orderTv = (TextView) manicureContent.findViewById(R.id.order_tv);

    circleTv = (TextView) manicureContent.findViewById(R.id.circle_tv);

    titleIv.setImageResource(R.drawable.top_bnt_back);
    titleTv.setText("查看详情");

    list = new ArrayList<TabOrderComment>();

    PullToRefreshGridView.InternalGridView bigv = gv.getGridView();
    // One column makes the grid behave as a list, and the inflated header scrolls above the
    // comment rows.
    bigv.setNumColumn(1);
    bigv.addHeaderView(manicureContent);

    // Avatar size is a quarter of the screen width, capped at 400. A 1080-pixel screen gives 270
    // and a 2000-pixel one gives 400. width / 2 is integer division, so 270 gives 135.
    int width = (int) (ScreenSizeBean.getInstance().getScreenW() / 4f);
    if (width > 400) {
      width = 400;
    }

    // Uri.encode encodes the head image path and the size suffix together as one segment after the
    // image host. bg_pic shows until Picasso has the image.
    Picasso
        .with(this)
        .load(
            "http://img.example/"
                + Uri.encode(tabEmployee.getUser().getHeadimgurl() + "@" + width + "w|" + width / 2
                    + "-0ci.png")).placeholder(R.drawable.bg_pic).into(imgIv);

    if (tabEmployee.getUser().getNickname() != null
        && !"".equals(tabEmployee.getUser().getNickname())) {
      nameTv.setText(tabEmployee.getUser().getNickname());
    } else {
      // With no nickname, the first seven characters of the username are shown followed by "****".
      // A username shorter than seven characters is shown whole.
      nameTv.setText(OtherUtil.maskUsername(tabEmployee.getUser().getUsername()));
    }

    timeTv.setText(Html.fromHtml("守时：<font color='#da4c26'>"
        + String.format("%.1f", tabEmployee.getPunctual()) + "</font>"));
    attitudeTv.setText(Html.fromHtml("态度：<font color='#0d1963'>"
        + String.format("%.1f", tabEmployee.getCommunication()) + "</font>"));
    skillTv.setText(Html.fromHtml("技能：<font color='#0d6238'>"
        + String.format("%.1f", tabEmployee.getProfession()) + "</font>"));
    // Only rank "0" gets the 精英技师 label and the service_level_2 icon. Any other value falls to
    // 卓越技师, and that includes null because the literal is the receiver of equals.
    if ("0".equals(tabEmployee.getRank())) {
      levelNameTv.setText("精英技师");
      levelIconIv.setImageResource(R.drawable.service_level_2);
    } else {
      levelNameTv.setText("卓越技师");
      levelIconIv.setImageResource(R.drawable.service_level_1);
    }

    // Without a credit record every count reads zero. Otherwise the review total adds the good,
    // middle and bad counts, so 5, 2 and 1 show as 用户评价(8) while 好评数 shows 5.
    if (tabEmployee.getCredit() == null) {
      frenchTv.setText("接单数：0次");
      evaluationTv.setText("好评数：0");
      orderTv.setText("用户评价(0)");
    } else {
      frenchTv.setText("接单数：" + tabEmployee.getCredit().getOrderAmount() + "次");
      evaluationTv.setText("好评数：" + tabEmployee.getCredit().getGgood());
      orderTv.setText("用户评价("
          + (tabEmployee.getCredit().getGgood() + tabEmployee.getCredit().getGmiddle()
              + tabEmployee.getCredit().getGbad()) + ")");
    }

    // Circle names are joined by 、 and the trailing separator is dropped, so circles A and B give
    // "A、B". With no circles the text stays empty.
    StringBuffer stbu = new StringBuffer();
    for (int i = 0; i < tabEmployee.getCircles().size(); i++) {
      stbu.append(tabEmployee.getCircles().get(i).getCircleName() + "、");
    }
    if (stbu.length() > 0) {
      stbu.deleteCharAt(stbu.length() - 1);
    }

    circleTv.setText(stbu.toString());

    adapter = new UserEvaluationAdapter(this, list, bigIv);
    gv.setAdapter(adapter);

    gv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
    gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
    gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {}

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Asks for the page after the last one that returned rows. Since page only moves when a
        // reply has rows, pulling again after the end asks for the same page again.
        BusinessSender.queryCommentForEmployee(tabEmployee, "436", page + 1, pageSize);
      }
    });

    bigIv.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        bigIv.setVisibility(View.GONE);
      }
    });
    
    titleIv.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The back arrow first closes an open enlarged image, and it finishes the screen only when
        // none is showing, the same as onBackPressed.
        if(bigIv.getVisibility()==View.VISIBLE){
          bigIv.setVisibility(View.GONE);
        }else{
          finish();
        }
      }
    });
    // The first query sends a new TabEmployee that carries only the employee id, for page 1. Later
    // pages send the full tabEmployee.
    TabEmployee te = new TabEmployee();
    te.setEmployeeId(tabEmployee.getEmployeeId());
    BusinessSender.queryCommentForEmployee(te, "436", page, pageSize);
  }

  public void onBackPressed() {
    if(bigIv.getVisibility()==View.VISIBLE){
      bigIv.setVisibility(View.GONE);
    }else{
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The static is cleared only if it still points here, so destroying an older instance after a
    // newer one was created leaves getInstance on the newer one.
    if (manicureContentActivity == this) {
        manicureContentActivity = null;
    }
  }

  /**
   * Returns null before any instance is created and after the latest one is destroyed.
   */
  public static ManicureContentActivity getInstance() {
    return manicureContentActivity;
  }

  @Override
  public void excute(BusinessEntity entity) {

    // Replies for other queries or marks are ignored. A matching reply always stops the pull
    // spinner first.
    if (entity.getCode().equals("QueryCommentForEmployeedone")
        && entity.getMark().equals("436")) {
      gv.onRefreshComplete();
      if (entity.getJsons() != null && entity.getJsons().size() != 0) {
        // The reply's own page number replaces the counter, and each JSON row is parsed and
        // appended after the rows already shown.
        page = entity.getPage();
        for (String json : entity.getJsons()) {
          TabOrderComment tabOrderComment = gson.fromJson(json, TabOrderComment.class);
          list.add(tabOrderComment);
        }
        toastUtils.makeText("加载完成");

        // 隐藏加载框
        waitLayout.setVisibility(View.GONE);
        noResultIv.setVisibility(View.GONE);

      } else {
        toastUtils.makeText("已经到底了");
        // An empty reply shows the no-result image only when nothing has been loaded yet. The wait
        // layout is hidden in both cases.
        if (list.size() == 0) {
          noResultIv.setVisibility(View.VISIBLE);
        } else {
          noResultIv.setVisibility(View.GONE);
        }
        waitLayout.setVisibility(View.GONE);
      }

      adapter.notifyDataSetChanged();

    }

  }

}
