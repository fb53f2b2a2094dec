/*
 * Keeps one static Netty connection to HOST and PORT, with a length-prefixed UTF-8 string pipeline
 * that ends in TcpClientHandler. Loading the class starts a single-thread scheduler that runs
 * reConnectTask every 5 seconds after a 1 second delay and calls start whenever the channel is
 * gone. start and close are synchronized on the class, the same lock the reconnect task and
 * sendMsg take before restarting, so only one connect or teardown runs at a time.
 */
package com.bririvan.userService.util;

import android.app.Activity;
import android.content.Intent;

import com.bririvan.userService.BaseActivity;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.nio.charset.Charset;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 所有的请求连接请求都通过该类进行连接服务器
 * 
 */
public class TcpClient {
	public static String HOST = ConstUtil.CurrentIP;
	public static int PORT = ConstUtil.CurrentPORT;
	private static Activity activity;
	/**
	 * Must stay declared above service: static fields initialize in order, and getScheduledService
	 * schedules this task while service is being initialized.
	 */
	private static final TimerTask reConnectTask = getTimerTask();
	public static volatile Channel channel;
	static EventLoopGroup group;
	public static ScheduledExecutorService service = getScheduledService();
	private static boolean isShowAlert = false;

	private static TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				try {
					// 连接已断开时重新连接（start会先关闭当前连接）
					synchronized (TcpClient.class) {
						// A missing channel, or one both closed and inactive, triggers a
						// reconnect; an exception from start is printed and the run 5 seconds
						// later tries again.
						if (channel == null || (!channel.isOpen() && !channel.isActive())) {
							TcpClient.start(HOST, PORT);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	public static synchronized void start(final String host, final int port)
			throws Exception {
		// Tearing down first means each start leaves at most one channel and event loop group.
		close();
		HOST = host;
		PORT = port;
		group = new NioEventLoopGroup();
		Bootstrap b = new Bootstrap();
		b.group(group).channel(NioSocketChannel.class);
		b.handler(new ChannelInitializer<Channel>() {
			@Override
			protected void initChannel(Channel ch) throws Exception {
				ChannelPipeline pipeline = ch.pipeline();
				// After 5 seconds without reads, writes or either, an idle event reaches
				// TcpClientHandler, which sends a ping.
				pipeline.addLast(new IdleStateHandler(5, 5, 5));
				// Inbound frames carry a 4-byte length at offset 0 that is stripped before string
				// decoding; outbound, StringEncoder runs first and LengthFieldPrepender then adds
				// the length, so "ping" goes out as the value 4 followed by its 4 bytes.
				pipeline.addLast("frameDecoder",
						new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0,
								4, 0, 4));
				pipeline.addLast("frameEncoder", new LengthFieldPrepender(4));
				pipeline.addLast("encoder",
						new StringEncoder(Charset.forName("utf-8")));
				pipeline.addLast("decoder",
						new StringDecoder(Charset.forName("utf-8")));
				pipeline.addLast("handler", new TcpClientHandler());
			}
		});
		b.option(ChannelOption.SO_KEEPALIVE, true);
		try {
			// sync blocks until the connect succeeds or fails; on failure the new group is shut
			// down and the exception goes back to the caller.
			channel = b.connect(host, port).sync().channel();
		} catch (Exception e) {
			group.shutdownGracefully();
			group = null;
			throw e;
		}
	}

	public static synchronized void close() throws InterruptedException {
		if (channel != null && channel.isOpen()) {
			// Waits until the channel has closed before the group is shut down.
			ChannelFuture future = channel.close().sync().awaitUninterruptibly();
			System.out.println(future.isSuccess() + "----------------------------------------------");
		}
		if (group != null) {
			group.shutdownGracefully();
			group = null;
		}
	}
	
	private static ScheduledExecutorService getScheduledService() {
		if (service == null) {
			service = Executors.newScheduledThreadPool(1);
			service.scheduleAtFixedRate(reConnectTask, 1, 5,
					TimeUnit.SECONDS);
		}
		return service;
	}

	public static void sendMsg(String msg) {
		if (channel != null && channel.isOpen()) {
			System.out.println(msg);
			channel.writeAndFlush(msg);
			isShowAlert = false;
		} else if (getActivity() != null && !isShowAlert) {
			Intent intent = new Intent(
					BaseActivity.TIME_OUT);
			intent.putExtra("isConnect", false);
			getActivity().sendBroadcast(intent);
			try {
				synchronized (TcpClient.class) {
					if (channel == null || !channel.isOpen()) {
						TcpClient.start(HOST, PORT);
					}
				}
			} catch (Exception e) {

			}
			isShowAlert = true;
			System.out.println(String.format("连接Server(IP[%s],PORT[%s])失败",
							HOST, PORT));
		}
	}

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		TcpClient.activity = activity;
	}

	public static void main(String[] args) throws Exception {
		sendMsg("ping");
	}
}
