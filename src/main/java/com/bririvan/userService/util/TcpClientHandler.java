/*
 * Handles each string message on a TcpClient connection: it answers a server ping, sends pings
 * when the link is idle, and parses every other message as a JSON BusinessEntity that it hands to
 * the activities listed in BaseActivity.doneList. When the connection drops it broadcasts one
 * timeout to the activity set through setActivity, a static kept apart from TcpClient's own
 * activity.
 */
package com.bririvan.userService.util;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririvan.userService.BaseActivity;
import com.mq.db.module.BusinessEntity;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.lang.reflect.Method;

public class TcpClientHandler extends SimpleChannelInboundHandler<String> {
	private static Activity activity;
	private Gson gson = new GsonBuilder().create();
	/**
	 * Held per instance; TcpClient builds a new handler for each channel, so each connection can
	 * broadcast its own timeout once.
	 */
	private boolean isShowAlert = false;
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, String msg)
			throws Exception {
		System.out.println(msg);
		// "ping" is answered with "rping", and "rping" replies are consumed with no further work.
		if(msg.equals("ping")){
			ctx.writeAndFlush("rping");
		}else if(!msg.equals("rping")){
			BusinessEntity vo = gson.fromJson(msg, BusinessEntity.class);
			// 按消息编号和标记找到注册的界面，通过其静态 getInstance 转发消息
			for(int i=0;i<BaseActivity.doneList.size();i++){
				// An entry matches on equal code and then on mark: when both marks are set and
				// equal the message is delivered and the loop goes on, so several entries can
				// receive it; when both are null only the first such entry gets it; a mark on one
				// side alone never matches.
				if(vo.getCode().equals(BaseActivity.doneList.get(i).getCode())){
					if(vo.getMark() != null && BaseActivity.doneList.get(i).getMark()!=null && vo.getMark().equals(BaseActivity.doneList.get(i).getMark())){
						System.out.println(BaseActivity.doneList.get(i).getClassName());
						Class clz = Class.forName(BaseActivity.doneList.get(i).getClassName());
						Method instanceMethod = clz.getMethod("getInstance");
						// The result must be a BaseActivity; a null result means that screen has
						// no instance and the message is skipped.
						BaseActivity baseActivity=(BaseActivity) instanceMethod.invoke(this);
						System.out.println("baseActivity : " +baseActivity);
						if(baseActivity != null)baseActivity.sendMsg(vo);
					}else if(vo.getMark() == null && BaseActivity.doneList.get(i).getMark()==null){
						Class clz = Class.forName(BaseActivity.doneList.get(i).getClassName());
						Method instanceMethod = clz.getMethod("getInstance");
						BaseActivity baseActivity=(BaseActivity) instanceMethod.invoke(this);
						if(baseActivity != null)baseActivity.sendMsg(vo);
						break;
					}
				}
			}
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		// Closing makes the channel inactive, which TcpClient's reconnect task picks up on its
		// next run.
		ctx.close();
		cause.printStackTrace();
	}
	
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
			throws Exception {
		if (evt instanceof IdleStateEvent) {
			IdleStateEvent event = (IdleStateEvent) evt;
			// Every idle state sends the same ping.
			if (event.state() == IdleState.READER_IDLE) {
				ctx.writeAndFlush("ping");
				System.out.println("ping");
			} else if (event.state() == IdleState.WRITER_IDLE) {
				ctx.writeAndFlush("ping");
				System.out.println("ping");
			} else if (event.state() == IdleState.ALL_IDLE) {
				ctx.writeAndFlush("ping");
				System.out.println("ping");
			}
		}
		// Passing the event on lets later handlers in the pipeline see it too.
		super.userEventTriggered(ctx, evt);
	}
	
	@Override
	public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
		ctx.close();
		// Broadcasts TIME_OUT with a message and isConnect false once per handler; channelActive
		// clears the flag.
		if (getActivity() != null && !isShowAlert) {
			Intent intent = new Intent(
					BaseActivity.TIME_OUT);
			intent.putExtra("content", "网络联接超时");
			intent.putExtra("isConnect", false);
			getActivity().sendBroadcast(intent);
			isShowAlert = true;
		}
	}
	
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);
		isShowAlert = false;
	}
	
	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		TcpClientHandler.activity = activity;
	}
}
