package com.melrono.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrono.annotation.ContentView;
import com.melrono.net.Request;

/**
 * Fragment基类:加载@ContentView,注入@Bind/@LocalData(arguments),注册@Event方法,然后调用alreadyPrepared()
 */
public abstract class FastFragment extends Fragment {

    /**
     * 视图、数据、事件均已就绪
     */
    protected abstract void alreadyPrepared();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ContentView cv = FastActivity.contentView(getClass());
        return cv == null ? super.onCreateView(inflater, container, savedInstanceState) : inflater.inflate(cv.value(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Injector.inject(this, FastFragment.class, view, getArguments());
        EventObserver.getInstance().register(this);
        alreadyPrepared();
    }

    @Override
    public void onDestroy() {
        EventObserver.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * 发起请求,结果只交给仍在Activity中的本Fragment
     */
    public void net(Request request) {
        request.start(this);
    }

    public void startActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(getContext(), cls));
    }
}
